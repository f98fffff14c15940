/*
 * Keeps navigation screens in step with the server each time they resume. onCreate builds a store
 * from level and caches its current App in appConfig, which subclasses read. onResume then runs
 * syncData, syncAnalytics and registerPushToken in that order, and the first two are limited to
 * once a minute. syncData loads the remote App. When that App differs from the cached one, it
 * either posts an EventBus event (upgrade, language, group or company requirement) or adopts the
 * App. Adopting it means running a FileDownloadTask and then handing control to the subclass's
 * routeToLevel.
 */
package io.aida.plato.activities.navigation;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import io.aida.plato.AppConfig;
import io.aida.plato.AppPreferences;
import io.aida.plato.Plato;
import io.aida.plato.model.Feature;
import io.aida.plato.model.NotificationFeed;
import io.aida.plato.model.App;
import io.aida.plato.model.User;
import io.aida.plato.activities.base.BottomSheetActivity;
import io.aida.plato.activities.login.LevelCarrier;
import io.aida.plato.activities.splash.FileDownloadTask;
import io.aida.plato.activities.splash.LevelHolder;
import io.aida.plato.activities.splash.LevelHolder2;
import io.aida.plato.components.fcm.RegistrationIntentService;
import io.aida.plato.repository2.AnalyticsReporter;
import io.aida.plato.repository2.AnalyticsService;
import io.aida.plato.repository2.MyNotificationsRepository;
import io.aida.plato.repository2.NotificationsService;
import io.aida.plato.repository2.OrganisationService;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.repository2.UserApiClient;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.json.JsonBuilder;

import java.util.Date;

public abstract class BaseNavigationActivity extends BottomSheetActivity {
    protected App appConfig;
    OrganisationService dataService;
    private AnalyticsService analytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The store must exist before appConfig is read below. appConfig is only a snapshot, and
        // syncData replaces it when a different App is adopted.
        dataService = level.createStore(this);
        analytics = new AnalyticsService();
        appConfig = dataService.current();
    }

    @Override
    protected void onResume() {
        super.onResume();
        syncData();
        syncAnalytics();
        registerPushToken();
    }

    void syncAnalytics() {
        // A stored time of 0 means analytics have never synced. Otherwise a sync within 60000 ms
        // is skipped: last at 100000 and now 130000 gives 30000 < 60000, so it returns.
        long lastSyncTime = AppPreferences.getLastAnalyticsSyncTime(this, level);
        if (lastSyncTime != 0 && new Date().getTime() - lastSyncTime < 60000) {
            Log.d("TTNA", "less than a minute since last analytics sync");
            return;
        }
        // The time is stored before the enabled check, so a disabled analytics config still
        // restarts the one-minute window.
        AppPreferences.setLastAnalyticsSyncTime(this, level, new Date().getTime());
        if (appConfig.getAnalyticsConfig().isEnabled()) {

            new AnalyticsReporter(this, level).sendPending();
        }
    }

    void syncData() {
        long lastSyncTime = AppPreferences.getLastSyncTime(this, level);
        // Same one-minute throttle as syncAnalytics, but with its own stored time, so each sync
        // can be skipped independently.
        if (lastSyncTime != 0 && new Date().getTime() - lastSyncTime < 60000) {
            Log.d("TTNA", "less than a minute since last sync");
            return;
        }
        // The time is stored before the asynchronous load starts, so a resume within a minute
        // starts no second load even if this one fails.
        AppPreferences.setLastSyncTime(this, level, new Date().getTime());

        // Notifications are synced against the old appConfig, before the remote App arrives.
        syncNotifications();
        dataService.loadCurrent(new ResultCallback<App>() {
            @Override
            public void onResult(boolean success, App result) {
                if (success) {
                    // A failed load or an unchanged App does nothing. The checks below run in a
                    // fixed order: minimum version first, then demo language, then required groups
                    // and companies.
                    if (!result.equals(appConfig)) {
                        //check if upgrade is needed
                        if (result.isBelowMinimum(Plato.Companion.getDbVersion())) {
                            de.greenrobot.event.EventBus.getDefault().post(new LevelHolder2(level));
                        } else if (result.isDemo() && !result.supportsLanguage(AppPreferences.getLanguage(BaseNavigationActivity.this, level))) {
                            de.greenrobot.event.EventBus.getDefault().post(new LevelHolder(level));
                        } else {
                            // Group and company checks run only when an attendee identity is
                            // stored. Returning early leaves appConfig unchanged, so the next sync
                            // compares against the old config again.
                            if (AppPreferences.getAttendeeIdentity(BaseNavigationActivity.this, level) != null) {
                                UserApiClient apiClient = new UserApiClient(BaseNavigationActivity.this, level);
                                User user = apiClient.getCurrentUser();
                                if (result.requiresGroups() && !user.hasAllRequiredGroups(result.getRequiredGroups())) {
                                    de.greenrobot.event.EventBus.getDefault().post(new LevelCarrier(level));
                                    return;
                                }
                                // Required companies are checked through the same
                                // hasAllRequiredGroups call, passing the company list.
                                if (result.requiresCompanies() && !user.hasAllRequiredGroups(result.getRequiredCompanies())) {
                                    de.greenrobot.event.EventBus.getDefault().post(new LevelCarrier(level));
                                    return;
                                }
                            }
                            // appConfig is assigned before the download so that routeToLevel sees
                            // the new App.
                            appConfig = result;
                            new FileDownloadTask(BaseNavigationActivity.this, level, new ResultCallback<Void>() {
                                @Override
                                public void onResult(boolean success, Void result) {
                                    try {
                                        routeToLevel();
                                    } catch (Exception e) {
                                        Crashlytics.logException(e);
                                        Intent intent = new Intent(BaseNavigationActivity.this, AppConfig.INSTANCE.getHomeActivity(BaseNavigationActivity.this, level));
                                        new IntentBuilder(intent).putParcelable("level", level).apply();
                                        startActivity(intent);
                                        finish();
                                    }
                                }
                            }).execute(0);

                        }
                    }
                }
            }
        });
        // Analytics sync starts right away rather than waiting for the config callback.
        analytics.sync(this, level);
    }

    private void syncNotifications() {
        // Only runs when the config has a feature of type MyNotifications. Its id keys both the
        // service and the badge event.
        final Feature notifications = appConfig.getFeatureByType("MyNotifications");
        if (notifications != null) {
            final NotificationsService notificationsService = new NotificationsService(this, notifications.getId(), level);
            // The cached feed is captured before loading, so the callback compares the new feed
            // against the state before this load.
            final NotificationFeed cached = notificationsService.getCached();
            notificationsService.loadAll(new ResultCallback<NotificationFeed>() {
                @Override
                public void onResult(boolean success, NotificationFeed result) {
                    if (!success) {
                        return;
                    }
                    // A feed counts as new when it differs from the cached one, or when it arrives
                    // with nothing cached. Both null, or a failed load, changes nothing.
                    if ((cached != null && !cached.equals(result)) || (cached == null && result != null)) {
                        markNotificationsUnread(notifications);
                    }
                }
            });
        }
    }

    private void markNotificationsUnread(Feature notifications) {
        MyNotificationsRepository notificationsRepository = new MyNotificationsRepository(this, notifications.getId(), level);
        // Writes the JSON object with "unread" set to true through the repository. It then posts
        // ShowBadgeEvent with the feature id, which TopTabsNavigationActivity turns into a tab
        // badge.
        notificationsRepository.parseItem(new JsonBuilder().put("unread", true).build().toString());
        de.greenrobot.event.EventBus.getDefault().post(new ShowBadgeEvent(notifications.getId()));
    }

    void registerPushToken() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Registration is enqueued on every resume, and on every page change in
        // TopTabsNavigationActivity, until the sentTokenToServer flag in the default preferences
        // reads true.
        boolean sentToken = sharedPreferences.getBoolean("sentTokenToServer", false);
        if (!sentToken) {
            Intent intent = new Intent(this, RegistrationIntentService.class);
            RegistrationIntentService.enqueue(this, intent);
        }
    }

    /**
     * Called after a new App has been adopted and its files downloaded. Any exception thrown here
     * is caught by syncData, which restarts the home activity.
     */
    protected abstract void routeToLevel();
}
