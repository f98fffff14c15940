/*
 * Handles incoming FCM messages. For a data payload it reads the message, title, image, link and
 * id keys and shows a local notification for the organisation the link points to, or for the
 * default level when the link is empty. When that organisation has no stored App, a non-fatal
 * exception goes to Crashlytics instead. A notification payload is only logged.
 */
package io.aida.plato.components.fcm;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import io.aida.plato.AppConfig;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.App;
import io.aida.plato.model.PlatoNotification;
import io.aida.plato.model.ResourceUri;
import io.aida.plato.repository2.OrganisationService;
import io.aida.plato.util.StringUtils;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the received message.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

            // A missing key yields null, which is passed on unchanged.
            Map<String,String> data = remoteMessage.getData();

            String message = data.get("message");
            String title = data.get("title");
            String image = data.get("image_url");
            String link = data.get("link_url");
            String id = data.get("notification_id");

            Log.d(TAG, "From: " + remoteMessage.getFrom());
            Log.d(TAG, "Message: " + message);
            Log.d(TAG, "Image: " + image);
            Log.d(TAG, "Link: " + link);
            Log.d(TAG, "Notification Id: " + id);


            sendNotification(title,message,image,link,id);

        }

        // Check if message contains a notification payload.

        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }



    /**
     * Shows a notification for the received message, or reports when the linked
     * organisation is not stored locally.
     */
    private void sendNotification(String title, String message, String image, String link, String id) {


            // The organisation level comes from the suffix of the link's ResourceUri, with empty
            // strings for the first two arguments of create.
            OrganisationLevel organisationLevel = StringUtils.isEmpty(link) ? AppConfig.INSTANCE.getDefaultLevel() : OrganisationLevel.create("",
                    "", new ResourceUri(link).getSuffix());

            OrganisationService organisationService = new OrganisationService(this, organisationLevel);

            // Null here means the organisation is absent from the local store, as the reported
            // message states.
            App app = organisationService.current();

            if (app !=  null) {

                // The stored App's own organisation level is used, not the one built above, and
                // null fills the seventh argument.
                PlatoNotification.showNotification(this, app.getOrganisationLevel(), title, message,
                        image, link, null,id);
            } else {

                final String msg = String.format("Org not found in local db - %s - Base Level - %s",
                        link, AppConfig.INSTANCE.getDefaultLevel());

                // Logged as a non-fatal exception; no notification is shown in this case.
                Crashlytics.logException(new IllegalStateException(msg));

            }
    }
}
