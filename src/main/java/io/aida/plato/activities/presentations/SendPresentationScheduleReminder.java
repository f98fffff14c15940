/*
 * Broadcast receiver that posts a reminder notification for a scheduled presentation. It reads the
 * feature id, the schedule as JSON and the level from the intent. It then looks up the
 * presentation's title in the locally stored presentation list and works out the minutes left
 * before the start. Tapping the notification opens a back stack of the home activity with the item
 * modal on top, and the modal receives the notification id so it can close it.
 */
package io.aida.plato.activities.presentations;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import io.aida.plato.AppConfig;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.navigation.FeatureItemModalActivity;
import io.aida.plato.model.Notification3;
import io.aida.plato.model.NotificationList2;
import io.aida.plato.model.ScheduledFeature;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.store.PresentationStore;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.json.JsonParser;

import java.util.Date;

public class SendPresentationScheduleReminder extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String featureId = intent.getStringExtra("feature_id");
        String presentationScheduledFeature = intent.getStringExtra("presentation_schedule");
        ScheduledFeature scheduledFeature = new ScheduledFeature(JsonParser.parse(presentationScheduledFeature));
        OrganisationLevel level = intent.getParcelableExtra("level");
        // The current time in milliseconds is truncated to int. The same value serves as the
        // PendingIntent request code and the notification id, so separate reminders do not
        // overwrite each other.
        int notificationId = (int) new Date().getTime();
        Intent actionIntent = new Intent(context, FeatureItemModalActivity.class);
        actionIntent.addCategory("Simple");
        new IntentBuilder(actionIntent).putParcelable("level", level)
                .putString("feature_id", featureId)
                .putInt("close_notification_id", notificationId)
                .putString("item_id", scheduledFeature.getKey())
                .apply();

        Intent mainIntent = new Intent(context, AppConfig.INSTANCE.getHomeActivity(context, level));
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        new IntentBuilder(mainIntent).putParcelable("level", level).apply();
        // The home activity sits below the item modal, so going back from the modal lands on the
        // home screen.
        PendingIntent pendingIntent = TaskStackBuilder
                .create(context)
                .addNextIntent(mainIntent)
                .addNextIntent(actionIntent)
                .getPendingIntent(notificationId, PendingIntent.FLAG_ONE_SHOT);

        // The store is opened with the scheduled feature's own featureId rather than the
        // feature_id extra. The presentation must already be in this store, because its title is
        // read below.
        PresentationStore presentationStore = new PresentationStore(context, scheduledFeature.getFeatureId(), level);
        NotificationList2 presentationsData = (NotificationList2) presentationStore.find();
        Notification3 presentation = presentationsData.findNotificationByIdentity(scheduledFeature.getKey());

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // minutes until the scheduled start, at most 30
        long delta = (scheduledFeature.getScheduledDate().getTime() - new Date().getTime()) / 1000;
        // Minutes are capped at 30: 2,700 s left gives 30, and 590 s gives 9 because integer
        // division floors.
        long timeDelta = delta >= 30 * 60 ? 30 : delta / 60;
        String message = presentation.getSlideshow().getTitle() + " starts in " + timeDelta + " minutes.";
        Notification notification = new NotificationCompat.Builder(context, context.getPackageName() + "_default")
                .setContentTitle("Workout Reminder")
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentText(message)
                .setSmallIcon(R.drawable.ic_stat_ic_notification)
                .setContentIntent(pendingIntent)
                .build();
        // Auto-cancel removes the notification once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(notificationId, notification);
    }
}
