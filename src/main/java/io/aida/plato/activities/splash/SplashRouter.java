/*
 * Routes a startup flow by step number. dispatchStep loads the level's current App config, then
 * either starts the activity for that step or runs a check that calls dispatchStep again with the
 * next step. The chained order is login, then language check, then home feature, then terms, then
 * profile, then main. Only the download and rotation steps finish the calling activity. Every
 * screen this class starts receives the level as the "level" parcelable extra.
 */
package io.aida.plato.activities.splash;

import android.app.Activity;
import android.content.Intent;

import de.greenrobot.event.EventBus;
import io.aida.plato.AppConfig;
import io.aida.plato.AppPreferences;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.profile.EditProfileModalActivity;
import io.aida.plato.model.App;
import io.aida.plato.model.User;
import io.aida.plato.repository2.OrganisationService;
import io.aida.plato.repository2.UserApiClient;
import io.aida.plato.util.IntentBuilder;

public class SplashRouter {

    /**
     * Steps are boxed Integers compared with equals, so any Integer with the same value selects
     * the step.
     */
    public static Integer STEP_DOWNLOAD = 1;
    public static Integer STEP_ROTATION = 2;
    public static Integer STEP_LOGIN = 3;
    public static Integer STEP_RELOAD = 4;
    public static Integer STEP_TERMS = 5;
    public static Integer STEP_PROFILE = 6;
    public static Integer STEP_MAIN = 7;

    public static void dispatchStep(Integer number, Activity activity, OrganisationLevel level) {
        // Loaded on every dispatch and passed to the terms and profile checks; each chained
        // dispatchStep call loads it again.
        App config = level.createStore(activity).current();
        if(number.equals(STEP_DOWNLOAD)) {
            startFirstTimeDownload(activity, level);
            // Finishing here drops the calling activity; the other steps leave it running beneath
            // the started screen.
            activity.finish();
        }
        if(number.equals(STEP_ROTATION)) {
            startImageRotation(activity, level);
            activity.finish();
        }
        if(number.equals(STEP_LOGIN)) {
            // Non-default levels go straight to the home screen when the default level's organisation allows it
            if (level.equals(AppConfig.INSTANCE.getDefaultLevel()) || !new OrganisationService(activity, AppConfig.INSTANCE.getDefaultLevel()).current().isStandard()) {
                // Reached when this level is the default level, or when the default level's
                // organisation reports it is not standard.
                resetInvalidUser(activity, level);
            } else {
                startMainActivity(activity, level);
            }
        }
        if(number.equals(STEP_RELOAD)) {
            // Same download screen as the first-time step, but with the reload flag set and
            // without finishing the caller.
            startReloadDownload(activity, level);
        }
        if(number.equals(STEP_TERMS)) {
            checkTerms(activity, level, config);
        }
        if(number.equals(STEP_PROFILE)) {
            checkProfile(activity, level, config);
        }
        if(number.equals(STEP_MAIN)) {
            startMainActivity(activity, level);
        }
    }

    /**
     * Opens the login screen only when no attendee identity is stored and the login config says
     * login is not required; in every other case the flow continues to terms. For example, a null
     * identity with isLoginRequired false starts the activity that AppConfig maps to the
     * configured login name.
     */
    private static void startHomeFeature(Activity activity, OrganisationLevel level, App config) {
        if(AppPreferences.getAttendeeIdentity(activity, level) == null && !config.getLoginConfig().isLoginRequired()) {
            String loginType = config.getLoginConfig().getLoginActivityName();
            Intent intent = new Intent(activity, AppConfig.INSTANCE.getLoginActivity(config, loginType));
            new IntentBuilder(intent).putParcelable("level", level).apply();
            activity.startActivity(intent);
        } else {
            dispatchStep(STEP_TERMS, activity, level);
        }
    }

    private static void checkTerms(Activity activity, OrganisationLevel level, App config) {
        // The terms screen is shown only when terms are required and the policy has not yet been
        // accepted for this level; otherwise the flow moves on to the profile check.
        if(config.getLoginConfig().isTermsRequired() && !AppPreferences.getAcceptPolicy(activity, level)) {
            Intent intent = new Intent(activity, TOSActivity.class);
            new IntentBuilder(intent).putParcelable("level", level).apply();
            activity.startActivity(intent);
        } else {
            dispatchStep(STEP_PROFILE, activity, level);
        }
    }

    private static void startImageRotation(Activity activity, OrganisationLevel level) {
        Intent intent = new Intent(activity, ImageRotationActivity.class);
        new IntentBuilder(intent).putParcelable("level", level).apply();
        activity.startActivity(intent);
    }

    private static void startFirstTimeDownload(Activity activity, OrganisationLevel level) {
        Intent intent = new Intent(activity, FirstTimeDownloadActivity.class);
        new IntentBuilder(intent).putParcelable("level", level).apply();
        activity.startActivity(intent);
    }

    private static void startReloadDownload(Activity activity, OrganisationLevel level) {
        Intent intent = new Intent(activity, FirstTimeDownloadActivity.class);
        new IntentBuilder(intent).putParcelable("level", level).putBoolean("reload", true).apply();
        activity.startActivity(intent);
    }

    private static void checkProfile(Activity activity, OrganisationLevel level, App config) {
        // Reads the current user for this level; null means no user is stored.
        User user = new UserApiClient(activity, level).getCurrentUser();
        if(user == null) {
            // With no user, the flow goes to main when login is required or the config has a user
            // id; otherwise it throws, which ends the flow with an uncaught exception.
            if(config.getLoginConfig().isLoginRequired() || config.getLoginConfig().hasUserId()) {
                startMainActivity(activity, level);
            } else {
                throw new RuntimeException("no user but user id is in preferences");
            }
        } else {
            // All three must hold to skip the profile editor: no forced completion flag, all
            // active default fields filled, and every required group present.
            if(!AppPreferences.shouldCompleteProfile(activity, level) && user.isProfileComplete(config.getActiveDefaultUserFields()) && user.hasAllRequiredGroups(config.getRequiredGroups())) {
                startMainActivity(activity, level);
            } else {
                Intent intent = new Intent(activity, EditProfileModalActivity.class);
                // post_login tells the profile editor it was opened from this startup flow.
                new IntentBuilder(intent).putParcelable("level", level).putBoolean("post_login", true).apply();
                activity.startActivity(intent);
            }
        }
    }

    private static void startMainActivity(Activity activity, OrganisationLevel level) {
        // The home screen class is chosen per level by AppConfig rather than fixed here.
        Intent intent = new Intent(activity, AppConfig.INSTANCE.getHomeActivity(activity, level));
        new IntentBuilder(intent).putParcelable("level", level).apply();
        activity.startActivity(intent);
    }

    // Clears the stored value and posts an event when the stored value is missing or not valid for the app
    private static void resetInvalidUser(Activity activity, OrganisationLevel level) {
        final App config = level.createStore(activity).current();
        // attendeeId holds the stored language for this level, not an attendee id.
        String attendeeId = AppPreferences.getLanguage(activity, level);
        // Passes when the app has no other languages, or when a stored language exists and the app
        // supports it; a null language with other languages available takes the reset branch.
        if (!config.hasOtherLanguages() || (attendeeId != null && config.supportsLanguage(attendeeId))) {
            startHomeFeature(activity, level, config);
        } else {
            AppPreferences.setLanguage(activity, level, null);
            // Posts a LevelHolder carrying the level on the default EventBus; what happens next is
            // left to its subscribers.
            EventBus.getDefault().post(new LevelHolder(level));
        }
    }
}
