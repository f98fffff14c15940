/*
 * Application class that prepares process-wide services in onCreate. It first runs a one-time
 * preference migration, then initialises Firebase, Crashlytics, FCM registration, the Picasso
 * image cache, app files, the notification channel and WorkManager. It registers itself for
 * activity lifecycle callbacks, which only flip the companion's inForeground flag, and on the
 * default EventBus. Each onEvent handler reacts to an event posted elsewhere by starting one
 * activity in a fresh task with a "level" extra. The logout and login-request handlers first log
 * the user out and clear the Crashlytics user fields. The companion holds process-wide state read
 * by other code.
 */
package io.aida.plato

import android.app.Activity
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.StrictMode
import android.support.multidex.MultiDexApplication
import androidx.work.Configuration
import androidx.work.WorkManager
import com.crashlytics.android.Crashlytics
import com.crashlytics.android.core.CrashlyticsCore
import com.google.firebase.FirebaseApp
import com.karumi.dexter.Dexter
import com.squareup.picasso.OkHttp3Downloader
import com.squareup.picasso.Picasso
import de.greenrobot.event.EventBus
import io.aida.plato.activities.login.LevelCarrier
import io.aida.plato.activities.login.LevelHolder
import io.aida.plato.activities.login.LevelHolderF
import io.aida.plato.activities.login.LoginRequestEvent
import io.aida.plato.activities.profile.EditProfileModalActivity
import io.aida.plato.activities.splash.FirstTimeDownloadActivity
import io.aida.plato.activities.splash.LanguageSelectionModalActivity
import io.aida.plato.activities.splash.LevelHolder2
import io.aida.plato.activities.splash.UpgradeActivity
import io.aida.plato.components.fcm.RegistrationIntentService
import io.aida.plato.repository2.OrganisationService
import io.aida.plato.repository2.UserApiClient
import io.aida.plato.util.Action
import io.aida.plato.util.AppFiles
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.LoginGuard
import io.aida.plato.util.SafeExecutor
import io.fabric.sdk.android.Fabric
import okhttp3.Cache
import okhttp3.OkHttpClient
import java.io.IOException

/**
 * Container class for our application.
 * All activities, etc, live within this container.
 */
class Plato : MultiDexApplication(), Application.ActivityLifecycleCallbacks {

    private fun initPlaceholder() {
    }

    override fun onCreate() {
        super.onCreate()
        // An empty VmPolicy builder replaces any VM policy already in effect with one that detects
        // nothing and applies no penalties.
        StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())


        AppPreferences.initDeviceId(this)

        // The flag is stored under the default level, so the copies run only until the migration
        // is marked complete. Marking happens after the loop, so an exception thrown while copying
        // leaves the flag unset.
        if (!AppPreferences.isMigrationComplete(this, AppConfig.defaultLevel)) {
            val keys = AppConfig.identityAliases.keys
            for (from in keys) {
                // The lookup returns String?, but because from comes from the map's own keys it
                // always finds a value.
                AppPreferences.copyPref(this, from, AppConfig.identityAliases[from])
            }
            AppPreferences.markMigrationComplete(this, AppConfig.defaultLevel)
        }


        initFirebase()
        initCrashlytics()
        initPlaceholder()
        startRegistrationService()
        initImageCache()
        createNoMediaFile()
        createNotificationChannel()
        // WorkManager.initialize may succeed only once per process; a second initialisation throws
        // IllegalStateException.
        WorkManager.initialize(this, Configuration.Builder().build())

        // Only onActivityResumed and onActivityPaused do work; they keep inForeground current.
        registerActivityLifecycleCallbacks(this)

        //app-wide event bus for activities to communicate
        EventBus.getDefault().register(this)

        Dexter.initialize(this)
    }

    private fun initFirebase() {
        FirebaseApp.initializeApp(this)
    }

    /**
     * Creates the channel that pushes and reminders are posted to.
     */
    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id is the package name plus "_default". Creating a channel whose id
            // already exists does not reset it, so calling this on every launch keeps the user's
            // channel settings.
            val channel = NotificationChannel(packageName + "_default", "All Notifications", NotificationManager.IMPORTANCE_DEFAULT)
            (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(channel)
        }
    }

    /**
     * Clears the temp directory and creates the .nomedia file if it does not exist yet.
     */
    private fun createNoMediaFile() {
        // Only IOException is caught. If clearTempDir throws, the .nomedia file is not created on
        // this launch.
        try {
            AppFiles.clearTempDir(this, AppConfig.defaultLevel)
            val noMediaFile = AppFiles.noMediaDir(this)
            if (!noMediaFile.exists()) {
                // The parent directory is created first, because createNewFile throws IOException
                // when the parent does not exist.
                noMediaFile.parentFile.mkdirs()
                noMediaFile.createNewFile()
            }
        } catch (e: IOException) {
            Crashlytics.logException(e)
        }

    }

    /**
     * Tries a disk cache in the internal cache dir, then in the external cache dir, and finally
     * keeps an OkHttpClient with no cache. Each cache is capped at 40 × 1024 × 1024 = 41,943,040
     * bytes. setSingletonInstance throws if a Picasso singleton is already set, so this must run
     * before Picasso's default instance is first requested.
     */
    private fun initImageCache() {

        val picassoBuilder = Picasso.Builder(this)

        // Start with default client from OkHttp 3.X Picasso:
        var picassoOkHttpClient = OkHttpClient()

        // Then attempt to use internal or external cache directory:
        try {
            val cache = Cache(cacheDir, (40 * 1024 * 1024).toLong())
            picassoOkHttpClient = OkHttpClient.Builder()
                    .cache(cache)
                    .build()
        } catch (e: Exception) {
            Crashlytics.logException(RuntimeException("Failed to initialize cache with getCacheDir()", e))
            try {
                // externalCacheDir is null when external storage is unavailable; the resulting
                // NullPointerException from !! is caught below, leaving the uncached client in
                // use.
                val cache = Cache(externalCacheDir!!, (40 * 1024 * 1024).toLong())
                picassoOkHttpClient = OkHttpClient.Builder()
                        .cache(cache)
                        .build()
            } catch (ex: Exception) {
                // Default to using default client from OkHttp 3.X     ¯\_(ツ)_/¯
                Crashlytics.logException(RuntimeException("Failed to initialize cache with getExternalCacheDir()", ex))
            }

        }

        picassoBuilder.downloader(OkHttp3Downloader(picassoOkHttpClient))

        Picasso.setSingletonInstance(picassoBuilder.build())
    }


    /**
     * Crashlytics is enabled explicitly and handed to Fabric. LoginGuard.runOrFallback then
     * receives two actions for the default level: one sets the Crashlytics user identifier to the
     * current user's authorization value, and the other clears it. Both run inside
     * SafeExecutor.runSafely.
     */
    private fun initCrashlytics() {
        val core = CrashlyticsCore.Builder()
                .disabled(false)
                .build()
        val crashlytics = Crashlytics.Builder()
                .core(core)
                .build()
        Fabric.with(this, crashlytics)
        LoginGuard.runOrFallback(this, AppConfig.defaultLevel,
                Action {
                    run {
                        SafeExecutor.runSafely(
                                Action {
                                    val service = UserApiClient(this@Plato, AppConfig.defaultLevel)
                                    val user = service.currentUser
                                    crashlytics.core.setUserIdentifier(user!!.authorization)
                                }
                        )
                    }
                },
                UserIdentifierClearer(crashlytics))
    }

    /**
     * Keeps the Crashlytics instance built in initCrashlytics so that the identifier is cleared on
     * that instance's core.
     */
    internal class UserIdentifierClearer(private val crashlytics: Crashlytics) : Action {
        override fun execute() {
            SafeExecutor.runSafely(
                    Action {
                        run {
                            crashlytics.core.setUserIdentifier(null)
                        }
                    }
            )
        }
    }

    private fun startRegistrationService() {
        RegistrationIntentService.enqueue(this, Intent(this, RegistrationIntentService::class.java))
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

    }

    override fun onActivityStarted(activity: Activity) {

    }

    override fun onActivityResumed(activity: Activity) {
        // Pause and resume alternate between activities: when moving from A to B, A pauses first
        // (false) and then B resumes (true), so the flag is briefly false during a transition.
        inForeground = true
    }

    override fun onActivityPaused(activity: Activity) {
        inForeground = false
    }

    override fun onActivityStopped(activity: Activity) {

    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle?) {

    }

    override fun onActivityDestroyed(activity: Activity) {

    }

    @SuppressWarnings("unused")
    fun onEvent(event: LevelHolderF) {
        var level = event.level
        UserApiClient(this, level).logout()
        Crashlytics.setUserName(null)
        Crashlytics.setUserEmail(null)
        Crashlytics.setUserIdentifier(null)

        //if standard organisation, push to First Time
        if (level != AppConfig.defaultLevel) {
            val standardOrganisationLevel = AppConfig.defaultLevel
            val app = OrganisationService(this, standardOrganisationLevel).current()
            if (app.isStandard) {
                level = standardOrganisationLevel
            }
        }

        val intent = Intent(this, FirstTimeDownloadActivity::class.java)
        // Starting an activity from the Application context needs NEW_TASK, and CLEAR_TASK
        // finishes the activities already in that task so Back cannot return to them.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        IntentBuilder(intent)
                .putParcelable("level", level)
                .apply()
        this.startActivity(intent)
    }

    @SuppressWarnings("unused")
    fun onEvent(event: LevelHolder) {
        val intent = Intent(this, FirstTimeDownloadActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        IntentBuilder(intent).putParcelable("level", AppConfig.defaultLevel).apply()
        this.startActivity(intent)
    }

    @SuppressWarnings("unused")
    fun onEvent(event: LoginRequestEvent) {
        val level = event.level
        UserApiClient(this, level).logout()
        Crashlytics.setUserName(null)
        Crashlytics.setUserEmail(null)
        Crashlytics.setUserIdentifier(null)

        val organisation = OrganisationService(this, level).current()
        val loginType = organisation.loginConfig.loginActivityName
        val intent = Intent(this, AppConfig.getLoginActivity(organisation, loginType))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        IntentBuilder(intent).putParcelable("level", level).apply()
        this.startActivity(intent)
    }

    @SuppressWarnings("unused")
    fun onEvent(event: LevelCarrier) {
        // The should-complete-profile flag is saved before the editor opens, so it is set even if
        // the activity is never finished; "post_login" tells the editor it follows a login.
        AppPreferences.setShouldCompleteProfile(this@Plato, event.level, true)
        val intent = Intent(this, EditProfileModalActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        IntentBuilder(intent).putParcelable("level", event.level).putBoolean("post_login", true).apply()
        this@Plato.startActivity(intent)
    }

    @SuppressWarnings("unused")
    fun onEvent(event: LevelHolder2) {
        val intent = Intent(this, UpgradeActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        IntentBuilder(intent).putParcelable("level", event.level).apply()
        this@Plato.startActivity(intent)
    }

    @SuppressWarnings("unused")
    fun onEvent(event: io.aida.plato.activities.splash.LevelHolder) {
        val intent = Intent(this, LanguageSelectionModalActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        IntentBuilder(intent)
                .putParcelable("level", event.level).apply()
        this.startActivity(intent)
    }

    companion object {
        private val TAG = "Plato"

        /**
         * Action.execute returns nothing, so the version name is written into the caller's
         * one-element array.
         */
        private class VersionNameTask(private val activity: Context, private val ss: Array<String>) : Action {
            override fun execute() {
                val packageInfo = activity.packageManager.getPackageInfo(activity.packageName, 0)
                ss[0] = packageInfo.versionName
            }
        }

        /**
         * If the package lookup throws inside runSafely, ss[0] keeps its initial value and that is
         * returned.
         */
        fun getVersionName(activity: Context): String {
            val ss = arrayOf("")
            SafeExecutor.runSafely(VersionNameTask(activity,ss))
            return ss[0]
        }

        /**
         * Is the app running a foreground activity.
         */
        var inForeground: Boolean = false
            /**
             * Outside code can only read the flag; the setter is reachable only from Plato's
             * lifecycle callbacks.
             */
            private set

        /**
         * The database version.
         */
        val dbVersion = 18

        var sessionLevel: String? = null

    }
}
