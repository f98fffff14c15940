/*
 * Stand-in for CrashlyticsCore (com.crashlytics.sdk.android:crashlytics-core, not served): there is no crash
 * reporting service here; it keeps the user identifier it is given and writes logged exceptions to the log.
 */
package com.crashlytics.android.core;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class CrashlyticsCore extends Kit {

    private static final String TAG = "CrashlyticsCore";

    private final boolean disabled;
    private String userIdentifier;
    private String userName;
    private String userEmail;

    CrashlyticsCore(boolean disabled) {
        this.disabled = disabled;
    }

    public void logException(Throwable throwable) {
        if (!disabled) {
            Log.e(TAG, "Logged exception (user " + userIdentifier + ")", throwable);
        }
    }

    public void setUserIdentifier(String identifier) {
        this.userIdentifier = identifier;
    }

    /**
     * Name and email are kept but never logged here; real Crashlytics sends them with its reports.
     */
    public void setUserName(String name) {
        this.userName = name;
    }

    public void setUserEmail(String email) {
        this.userEmail = email;
    }

    public static class Builder {

        private boolean disabled;

        public Builder disabled(boolean disabled) {
            this.disabled = disabled;
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore(disabled);
        }
    }
}
