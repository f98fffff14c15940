/*
 * Wraps a feature's settings JSON object and answers typed lookups by key, each passing the
 * caller's default through to JsonParser; getBoolean boxes its result into a Boolean.
 */
package io.aida.plato.model;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public class FeatureConfig extends JsonModel {

    private JSONObject json;

    public FeatureConfig(JSONObject json) {
        super(json.toString());
        this.json = json;
    }

    public String getString(String key, String defaultValue) {
        return JsonParser.getString(json, key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return JsonParser.getInt(json, key, defaultValue);
    }

    public Boolean getBoolean(String key, boolean defaultValue) {
        return JsonParser.getBoolean(json, key, defaultValue);
    }

}
