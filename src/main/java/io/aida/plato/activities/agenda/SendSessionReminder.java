/*
 * Posts a local notification about one session when a broadcast arrives carrying the session as a
 * JSON string, the organisation level as serialized bytes and a feature id. Tapping the
 * notification opens that session in a modal activity, with the level's home activity placed
 * beneath it so Back leads home. The text names the session and, when the session has a location,
 * the location's name.
 */
package io.aida.plato.activities.agenda;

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
import io.aida.plato.activities.base.StringResolver;
import io.aida.plato.activities.navigation.FeatureItemModalActivity;
import io.aida.plato.model.Session2;
import io.aida.plato.organisation.R;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.SerializationUtils;
import io.aida.plato.util.json.JsonParser;

import java.util.Date;

public class SendSessionReminder extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String sessionJson = intent.getStringExtra("session");
        Session2 session = new Session2(JsonParser.parse(sessionJson));
        // The level extra is a byte array that must be unmarshalled before it can be wrapped.
        OrganisationLevel level = new OrganisationLevel(SerializationUtils.unmarshall(intent.getByteArrayExtra("level")));

        Intent sessionIntent = new Intent(context, FeatureItemModalActivity.class);
        sessionIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The modal gets the level, the feature id taken from the incoming broadcast, and the
        // session's identity as the item id.
        new IntentBuilder(sessionIntent).putParcelable("level",level)
                    .putString("feature_id", intent.getStringExtra("feature_id"))
                    .putString("item_id", session.getIdentity())
                    .apply();

        Intent parent = new Intent(context, AppConfig.INSTANCE.getHomeActivity(context, level));
        parent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        new IntentBuilder(parent)
                .putParcelable("level", level).apply();

        // Intents are stacked parent first, then session, which puts home under the session
        // screen. The request code is the current time in milliseconds cast to int, so reminders
        // fired at different moments get separate pending intents; FLAG_ONE_SHOT lets each be sent
        // only once.
        PendingIntent resultPendingIntent =
                TaskStackBuilder.create(context)
                        .addNextIntent(parent)
                        .addNextIntent(sessionIntent)
                        .getPendingIntent((int) new Date().getTime(), PendingIntent.FLAG_ONE_SHOT);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        StringResolver stringResolver = new StringResolver(context, level);
        String title = session.getTitle();
        // Example: a session titled "Keynote" with no location gives "Keynote " plus the
        // rsvp_start text; with a location, the text is rebuilt from the with-location phrase
        // followed by the location name.
        String message = title + " " + stringResolver.getString("session.message.rsvp_start");
        if (session.getLocation() != null) {
            message = title + " " + stringResolver.getString("session.message.rsvp_start_with_location") + " " + session.getLocation().getName();
        }
        // The channel id is the package name plus "_default".
        String channelId = context.getPackageName() + "_default";
        Notification notification = new NotificationCompat.Builder(context,channelId)
                .setContentTitle(session.getTitle())
                .setContentText(message)
                .setSmallIcon(R.drawable.ic_stat_ic_notification)
                .setContentIntent(resultPendingIntent)
                .build();
        // Auto-cancel removes the notification once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // The notification id is also time based, so a new reminder is posted beside earlier ones
        // instead of replacing them.
        notificationManager.notify((int) new Date().getTime(), notification);
    }
}
