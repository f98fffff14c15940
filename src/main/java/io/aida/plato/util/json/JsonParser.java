/*
 * Static helpers for org.json: they parse text into objects or arrays, read fields with defaults
 * instead of exceptions, read dates in two encodings, and write or merge fields. Parse and put
 * failures become unchecked RuntimeExceptions, and getDate hands string values to
 * DateUtils.parseIsoDateTime.
 */
package io.aida.plato.util.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.aida.plato.util.DateUtils;

import java.util.Date;
import java.util.Iterator;

public class JsonParser {

    public static JSONObject parse(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public static JSONArray parseArray(String json) {
        try {
            return new JSONArray(json);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public static String getString(JSONObject json, String key) {
        return getString(json, key, null);
    }

    public static String getString(JSONObject json, String key, String defaultValue) {
        // isNull is true both for a missing key and for an explicit JSON null, so either gives the
        // default rather than the text null; numbers and booleans come back as their text.
        return json.isNull(key) ? defaultValue : json.optString(key, defaultValue);
    }

    public static String getString(JSONArray json, int index) {
        // There is no isNull check here, so only a missing index gives null.
        return json.optString(index, null);
    }

    public static int getInt(JSONObject json, String key) {
        return getInt(json, key, 0);
    }

    public static int getInt(JSONObject json, String key, int defaultValue) {
        // The opt readers convert where they can: the string 12 gives 12 and 3.9 gives 3; a
        // missing or unconvertible value gives the default.
        return json.optInt(key, defaultValue);
    }

    public static long getLong(JSONObject json, String key, long defaultValue) {
        return json.optLong(key, defaultValue);
    }

    public static double getDouble(JSONObject json, String key) {
        return getDouble(json, key, 0.0);
    }

    public static double getDouble(JSONObject json, String key, double defaultValue) {
        return json.optDouble(key, defaultValue);
    }

    public static boolean getBoolean(JSONObject json, String key, boolean defaultValue) {
        return json.optBoolean(key, defaultValue);
    }

    public static JSONObject getObject(JSONObject json, String key, JSONObject defaultValue) {
        JSONObject value = json.optJSONObject(key);
        // A value that is present but is not an object also gives the default.
        return value == null ? defaultValue : value;
    }

    public static JSONObject getObject(JSONArray json, int index) {
        return json.optJSONObject(index);
    }

    public static JSONArray getArray(JSONObject json, String key) {
        JSONArray value = json.optJSONArray(key);
        // A missing or non-array value gives a new empty array, never null, so callers can loop at
        // once; adding to that array changes nothing in json.
        return value == null ? new JSONArray() : value;
    }

    public static Date getDate(JSONObject json, String key) {
        return getDate(json, key, null);
    }

    /**
     * Dates come as ISO 8601 strings or as Unix seconds.
     */
    public static Date getDate(JSONObject json, String key, Date defaultValue) {
        Object value = json.opt(key);
        if (value instanceof Number) {
            // Numbers count as Unix seconds, so 90 becomes 90,000 ms after the epoch.
            return new Date(((Number) value).longValue() * 1000);
        }
        // Strings that are blank or match no ISO form, and values of any other type, fall back to
        // the default.
        Date date = value instanceof String ? DateUtils.parseIsoDateTime((String) value) : null;
        return date == null ? defaultValue : date;
    }

    public static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Copies every field of {@code changes} into {@code target} and returns the target.
     */
    public static JSONObject merge(JSONObject changes, JSONObject target) {
        Iterator<String> keys = changes.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Shallow copy: a nested object in changes replaces the target's whole value, and
            // target is changed in place.
            put(target, key, changes.opt(key));
        }
        return target;
    }
}
