/*
 * Stores per-organisation user settings, sync timestamps and device data in the "MyPref" shared
 * preferences file. Most per-organisation values are saved under a key built by keyFor, which adds
 * the organisation id to a base name. Each matching getter first moves any older value stored
 * under the bare base name to the new key and deletes the old one. After that it reads the new
 * key. Device id and push values are global and use fixed keys. clearUserPrefs removes the
 * user-facing settings in both the old and the new key form.
 */
package io.aida.plato;

import android.content.Context;
import android.content.SharedPreferences;

import com.crashlytics.android.Crashlytics;

import io.aida.plato.components.device.DeviceIdStore;
import io.aida.plato.util.StringUtils;

import java.util.Map;
import java.util.UUID;

public class AppPreferences {

    /**
     * True only when a non-null identity is stored for this organisation, including one just moved
     * over from the legacy key.
     */
    public static boolean hasAttendeeIdentity(Context context, OrganisationLevel level) {
        return getAttendeeIdentity(context, level) != null;
    }

    public static void setAttendeeIdentity(Context context, OrganisationLevel level, String identity) {
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences("MyPref", 0).edit();
        editor.putString(keyFor("ATTENDEE_IDENTITY", level), identity);
        editor.commit();
    }

    /**
     * The bare "ATTENDEE_IDENTITY" key is the older format without an organisation. If it is
     * present, its value is copied to this level's key and the bare key is removed. The first
     * organisation whose identity is read after the upgrade therefore takes over the legacy value.
     * All later calls skip this step.
     */
    public static String getAttendeeIdentity(Context context, OrganisationLevel level) {
        SharedPreferences settings = context.getSharedPreferences("MyPref", 0);

        if (settings.contains("ATTENDEE_IDENTITY")) {
            setAttendeeIdentity(context, level, settings.getString("ATTENDEE_IDENTITY", null));

            SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences("MyPref", 0).edit();
            editor.remove("ATTENDEE_IDENTITY");
            editor.commit();
        }

        // This reads the same named preferences file that the migration above wrote to, so a value
        // copied a moment ago is returned here.
        return settings.getString(keyFor("ATTENDEE_IDENTITY", level), null);
    }

    public static void setAcceptPolicy(Context context, OrganisationLevel level, boolean b) {
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences("MyPref", 0).edit();
        editor.putBoolean(keyFor("ACCEPT_POLICY", level), b);
        editor.commit();
    }

    public static void markMigrationComplete(Context context, OrganisationLevel level) {
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences("MyPref", 0).edit();
        editor.putBoolean(keyFor("MIGRATION_COMPLETE", level), true);
        editor.commit();
    }

    public static boolean isMigrationComplete(Context context, OrganisationLevel level) {
        return context.getSharedPreferences("MyPref", 0).getBoolean(keyFor("MIGRATION_COMPLETE", level), false);
    }

    /**
     * The migration works as in getAttendeeIdentity: the legacy "ACCEPT_POLICY" flag goes to this
     * level's key, and the bare key is deleted. If the flag was never set, the result is false.
     */
    public static boolean getAcceptPolicy(Context context, OrganisationLevel level) {
        SharedPreferences settings = context.getSharedPreferences("MyPref", 0);

        if (settings.contains("ACCEPT_POLICY")) {
            setAcceptPolicy(context, level, Boolean.valueOf(settings.getBoolean("ACCEPT_POLICY", false)));

            SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences("MyPref", 0).edit();
            editor.remove("ACCEPT_POLICY");
            editor.commit();
        }

        return settings.getBoolean(keyFor("ACCEPT_POLICY", level), false);
    }

    public static void setLanguage(Context context, OrganisationLevel level, String lang) {
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences("MyPref", 0).edit();
        editor.putString(keyFor("LANGUAGE", level), lang);
        editor.commit();
    }

    /**
     * A legacy language is always migrated to the default level's key, not to the level that was
     * asked for. The read then falls back to that default-level value when this level has none.
     */
    public static String getLanguage(Context context, OrganisationLevel level) {
        SharedPreferences settings = context.getSharedPreferences("MyPref", 0);

        if (settings.contains("LANGUAGE")) {
            String lang = settings.getString("LANGUAGE", "");
            setLanguage(context, AppConfig.INSTANCE.getDefaultLevel(), lang);

            SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences("MyPref", 0).edit();
            editor.remove("LANGUAGE");
            editor.commit();
        }

        String lang = settings.getString(keyFor("LANGUAGE", level), null);

        // This covers both a null and an empty stored language. Either one makes the method use
        // the default organisation's language, which may itself be null.
        if (StringUtils.isEmpty(lang)) {
            lang = settings.getString(keyFor("LANGUAGE", AppConfig.INSTANCE.getDefaultLevel()), null);
        }

        return lang;
    }


    /**
     * t is a boxed Long that putLong unboxes, so passing null throws a NullPointerException.
     */
    public static void setLastSyncTime(Context context, OrganisationLevel level, Long t) {
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences("MyPref", 0).edit();
        editor.putLong(keyFor("lastSyncTime", level), t);
        editor.commit();
    }

    public static long getLastSyncTime(Context context, OrganisationLevel level) {
        SharedPreferences settings = context.getSharedPreferences("MyPref", 0);

        if (settings.contains("lastSyncTime")) {
            setLastSyncTime(context, level, settings.getLong("lastSyncTime", 0L));

            SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences("MyPref", 0).edit();
            editor.remove("lastSyncTime");
            editor.commit();
        }

        // This returns 0 when no sync has been recorded for this organisation.
        return settings.getLong(keyFor("lastSyncTime", level), 0L);
    }



    public static void setShouldCompleteProfile(Context context, OrganisationLevel level, boolean b) {
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences("MyPref", 0).edit();
        editor.putBoolean(keyFor("shouldCompleteProfile", level), b);
        editor.commit();
    }

    /**
     * Unlike the other flags, this one defaults to true. A user with no stored value, and a legacy
     * key without a value, both count as needing to complete the profile.
     */
    public static boolean shouldCompleteProfile(Context context, OrganisationLevel level) {
        SharedPreferences settings = context.getSharedPreferences("MyPref", 0);

        if (settings.contains("shouldCompleteProfile")) {
            setShouldCompleteProfile(context, level, Boolean.valueOf(settings.getBoolean("shouldCompleteProfile", true)));

            SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences("MyPref", 0).edit();
            editor.remove("shouldCompleteProfile");
            editor.commit();
        }


        return settings.getBoolean(keyFor("shouldCompleteProfile", level), true);
    }


    public static void setDbVersion(Context context, OrganisationLevel level, int version) {
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences("MyPref", 0).edit();
        editor.putInt(keyFor("DB_VERSION", level), version);
        editor.commit();
    }

    public static void setLastAnalyticsSyncTime(Context context, OrganisationLevel level, Long t) {

        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences("MyPref", 0).edit();
        editor.putLong(keyFor("lastAnalyticsSyncTime", level), t);
        editor.commit();
    }

    public static long getLastAnalyticsSyncTime(Context context, OrganisationLevel level) {
        SharedPreferences settings = context.getSharedPreferences("MyPref", 0);

        if (settings.contains("lastAnalyticsSyncTime")) {
            setLastAnalyticsSyncTime(context, level, settings.getLong("lastAnalyticsSyncTime", 0L));

            SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences("MyPref", 0).edit();
            editor.remove("lastAnalyticsSyncTime");
            editor.commit();
        }

        return settings.getLong(keyFor("lastAnalyticsSyncTime", level), 0L);
    }


    /**
     * This appends "_" and the organisation id to the base name. For example, "LANGUAGE" with
     * organisation id "42" gives "LANGUAGE_42". A null level throws a NullPointerException.
     */
    private static String keyFor(String pref, OrganisationLevel level) {
        return pref + "_" + level.getOrganisationId();
    }

    /**
     * The id is created once and kept. A later call returns early if a value is already stored.
     * Any exception from DeviceIdStore is logged to Crashlytics and not rethrown. If no usable id
     * comes back, a random UUID is stored instead, so after this call getDeviceId is non-null.
     */
    public static void initDeviceId(Context context) {
        if (getDeviceId(context) != null) {
            return;
        }

        String id = "";

        try {
            id = DeviceIdStore.getOrCreateId(context, AppConfig.INSTANCE.getDefaultLevel().getOrganisationId());
        } catch (Exception fallback) {
            Crashlytics.logException(fallback);
        }

        if (StringUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
        }

        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences("MyPref", 0).edit();
        editor.putString("DEVICE_ID", id);
        editor.commit();
    }

    public static String getDeviceId(Context context) {
        return context.getSharedPreferences("MyPref", 0).getString("DEVICE_ID", null);
    }

    public static void setPushdIdentity(Context context, String id) {
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences("MyPref", 0).edit();
        editor.putString("PUSHD_IDENTITY", id);
        editor.commit();
    }

    public static void setPushToken(Context context, String token) {
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences("MyPref", 0).edit();
        editor.putString("PUSH_TOKEN", token);
        editor.commit();
    }

    public static String getPushToken(Context context) {
        return context.getSharedPreferences("MyPref", 0).getString("PUSH_TOKEN", null);
    }


    /**
     * Matching uses startsWith, so both the bare legacy keys and the per-organisation
     * "<name>_<id>" keys are removed. Sync times, the migration flag, the DB version and the
     * device and push keys are kept. All removals are saved in one commit.
     */
    public static void clearUserPrefs(Context context) {
        Map<String, ?> allEntries = context.getSharedPreferences("MyPref", 0).getAll();

        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences("MyPref", 0).edit();
        for (String key : allEntries.keySet()) {
            if (key.startsWith("ATTENDEE_IDENTITY") ||
                    key.startsWith("ACCEPT_POLICY") ||
                    key.startsWith("LANGUAGE") ||
                    key.startsWith("shouldCompleteProfile")) {
                editor.remove(key);
            }
        }
        editor.commit();
    }

    /**
     * A missing fromKey gives null. On Android, putString with null removes toKey instead of
     * storing a value.
     */
    public static void copyPref(Context context, String fromKey, String toKey) {
        String s = context.getSharedPreferences("MyPref", 0).getString(fromKey, null);
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences("MyPref", 0).edit();
        editor.putString(toKey, s);
        editor.commit();
    }

}
