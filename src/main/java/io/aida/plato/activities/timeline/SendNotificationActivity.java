/*
 * Reuses the private-message compose screen but sends the text and optional image through
 * NotificationPublisher. It then reports the outcome through sent, with success and failure string
 * keys.
 */
package io.aida.plato.activities.timeline;

import io.aida.plato.activities.posts.PostPrivateMessageActivity;
import io.aida.plato.repository2.NotificationPublisher;
import io.aida.plato.repository2.ResultCallback;

import java.io.File;

// An admin writes an organiser notification, with an optional picture, published to everyone at once
public class SendNotificationActivity extends PostPrivateMessageActivity {

    @Override
    protected void send(String text, File image) {
        new NotificationPublisher(this, level).createNotification(text, image, new ResultCallback<Void>() {
            @Override
            public void onResult(boolean success, Void result) {
                sent(success, "admin.message.noti_success", "admin.message.noti_failed");
            }
        });
    }

    @Override
    protected String getHeaderTitle() {
        // The header shows the admin label from the timeline strings.
        return strings.getString("timeline.labels.admin");
    }
}
