/*
 * Stand-in for Crashlytics (com.crashlytics.sdk.android:crashlytics, not served): there is no crash reporting
 * service here; its static calls go to the CrashlyticsCore it was built with (a default one before that).
 */
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static volatile Crashlytics instance = new Crashlytics(new CrashlyticsCore.Builder().build());

    public final CrashlyticsCore core;

    Crashlytics(CrashlyticsCore core) {
        this.core = core;
    }

    public static void logException(Throwable throwable) {
        instance.core.logException(throwable);
    }

    public static void setUserIdentifier(String identifier) {
        instance.core.setUserIdentifier(identifier);
    }

    public static void setUserName(String name) {
        instance.core.setUserName(name);
    }

    public static void setUserEmail(String email) {
        instance.core.setUserEmail(email);
    }

    public static class Builder {

        private CrashlyticsCore core;

        public Builder core(CrashlyticsCore core) {
            this.core = core;
            return this;
        }

        public Crashlytics build() {
            instance = new Crashlytics(core != null ? core : new CrashlyticsCore.Builder().build());
            return instance;
        }
    }
}
