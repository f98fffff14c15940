/*
 * Base activity for level-scoped screens. onCreate requires an OrganisationLevel parcel in the
 * intent extras. It also clears any notification named in the extras, records a push-open
 * analytics event, colours the status bar, and creates the theme styler and string resolver.
 * Between onStart and onStop the activity is registered on the default EventBus. onEvent therefore
 * receives PushPayload posts while the activity is started and shows each one as a dialog on the
 * main thread. newAdapter wraps list adapters in a slide-in-from-bottom animation.
 */
package io.aida.plato.activities.base;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.WindowManager;

import de.greenrobot.event.EventBus;

import io.aida.plato.AppConfig;
import io.aida.plato.AppPreferences;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.components.fcm.PushPayload;
import io.aida.plato.model.AnalyticsEvent;
import io.aida.plato.model.PlatoNotification;
import io.aida.plato.model.ResourceUri;
import io.aida.plato.repository2.AnalyticsReporter;
import io.aida.plato.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class LevelActivity extends AppCompatActivity {

    /**
     * All four are set in onCreate. Once it returns normally, level and extras are non-null, and
     * palette and strings are ready for subclasses.
     */
    protected OrganisationLevel level;
    protected Bundle extras;
    public StringResolver strings;
    protected ThemeStyler palette;

    @TargetApi(21)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        extras = getIntent().getExtras();
        level = extras.getParcelable("level");
        if (level == null)
            throw new RuntimeException("Cannot work without a level");

        // -1 is the default and means there is nothing to close. Any other value is cancelled by
        // id; for example, 7 cancels notification 7.
        int notificationId = extras.getInt("close_notification_id", -1);
        if (notificationId != -1) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(notificationId);
        }

        boolean trackPush = extras.getBoolean("track_push", false);
        final String notificationKey = extras.getString("notification_id", null);

        // An open is reported only when it comes from a tracked push that carries a key. It is
        // recorded as a "Notification" event with the attendee identity and the notification key.
        if (trackPush && notificationKey != null) {

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            AnalyticsEvent event = AnalyticsEvent.create(
                    "Notification",
                    AppPreferences.getAttendeeIdentity(this, level),
                    null,
                    notificationKey
            );
            new AnalyticsReporter(this, level).track(event);

            // getActiveNotifications exists only from API 23, hence the M check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                List<StatusBarNotification> groupedNotifications = new ArrayList<>();

                // Collects the active notifications whose group equals this level's organisation
                // key.
                for (StatusBarNotification sbn : notificationManager.getActiveNotifications()) {
                    if (level.getOrganisationKey().equals(sbn.getNotification().getGroup())) groupedNotifications.add(sbn);
                }

                // When exactly one notification of the group is still active, the one posted under
                // the organisation key's hashCode is also cancelled. With zero, or with two or
                // more, it is kept.
                if (groupedNotifications.size() == 1) {
                    notificationManager.cancel(level.getOrganisationKey().hashCode());
                }

            }

        }

        palette = new ThemeStyler(this, level);

        // setStatusBarColor exists only from Lollipop. The check uses the SDK level reported by
        // AppConfig, and @TargetApi(21) quiets lint for these calls.
        if (AppConfig.INSTANCE.getSdkVersion() >= Build.VERSION_CODES.LOLLIPOP) {

            // The system bar backgrounds must be drawn by the window, and the status bar must not
            // be translucent, for the colour set below to show.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(palette.primaryDarkColor());

        }

        strings = new StringResolver(this, level);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop before super limits delivery to the started
        // period and keeps the bus from holding a stopped activity.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * EventBus picks onEvent methods by the posted type and by default calls them on the posting
     * thread. The dialog work is therefore posted to the main looper.
     */
    public void onEvent(final PushPayload payload){



        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(LevelActivity.this);
                builder.setMessage(payload.message).setTitle(payload.title);
                // A missing uri, or one that ResourceUri marks as not actionable or dismiss-only,
                // gives a single Ok button and a dialog that cannot be cancelled. Any other uri
                // gives an action button plus Cancel.
                if (!StringUtils.isNotEmpty(payload.uri)
                        || new ResourceUri(payload.uri).isNotActionable()
                        || new ResourceUri(payload.uri).isDismissOnly()) {

                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

                    builder.setCancelable(false);

                } else {

                    // The action label falls back to "Show" when the payload has none.
                    builder.setPositiveButton(StringUtils.isNotEmpty(payload.actionLabel) ? payload.actionLabel : "Show", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String uriStr = payload.uri;
                            ResourceUri resourceUri = new ResourceUri(uriStr);
                            Intent intent = PlatoNotification.buildIntent(LevelActivity.this, resourceUri, level, payload.notificationId, true);
                            // buildIntent may return null, and in that case tapping the button
                            // only closes the dialog.
                            if(intent != null) {

                                startActivity(intent);

                            }
                        }
                    });

                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

                }

                builder.create().show();

                // Each shown payload that has a notification id is tracked as a "Notification"
                // event. This is the same event type onCreate records for a tracked push open.
                if (payload.notificationId != null) {

                    AnalyticsEvent event = AnalyticsEvent.create(
                            "Notification", AppPreferences.getAttendeeIdentity(LevelActivity.this, level), null, payload.notificationId);
                    new AnalyticsReporter(LevelActivity.this, level).track(event);

                }

            }
        });

    }

    /**
     * Each call makes a new wrapper, so items of the wrapped adapter animate in from the bottom.
     */
    public jp.wasabeef.recyclerview.adapters.SlideInBottomAnimationAdapter newAdapter(RecyclerView.Adapter adapter) {
        return new jp.wasabeef.recyclerview.adapters.SlideInBottomAnimationAdapter(adapter);
    }

}
