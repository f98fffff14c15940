package io.aida.plato.util;

import android.content.Context;

import io.aida.plato.AppPreferences;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.login.LoginConfirmDialog;

public class LoginGuard {

    public static boolean isLoggedIn(Context context, OrganisationLevel level) {
        return AppPreferences.hasAttendeeIdentity(context, level);
    }

    public static void runIfLoggedIn(Context context, OrganisationLevel level, Action action) {
        if (isLoggedIn(context, level)) {
            action.execute();
        }
    }

    public static void runOrFallback(Context context, OrganisationLevel level, Action action, Action fallback) {
        if (isLoggedIn(context, level)) {
            action.execute();
        } else {
            fallback.execute();
        }
    }

    public static void runOrPromptLogin(Context context, OrganisationLevel level, Action action) {
        runOrFallbackPromptLogin(context, level, action, null);
    }

    /**
     * Runs the action when logged in; otherwise asks the user to log in and runs the fallback if they decline.
     */
    public static void runOrFallbackPromptLogin(Context context, OrganisationLevel level, Action action, Action fallback) {
        if (isLoggedIn(context, level)) {
            action.execute();
        } else {
            LoginConfirmDialog.show2(context, level, fallback);
        }
    }

    /**
     * Runs the action when logged in; otherwise runs the fallback, then asks the user to log in and runs the
     * cancel action if they decline.
     */
    public static void runOrFallbackThenLogin(Context context, OrganisationLevel level, Action action, Action fallback, Action cancel) {
        if (isLoggedIn(context, level)) {
            action.execute();
        } else {
            fallback.execute();
            LoginConfirmDialog.show2(context, level, cancel);
        }
    }
}
