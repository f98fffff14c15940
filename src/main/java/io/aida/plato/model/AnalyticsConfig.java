/*
 * Reads the analytics switch from JSON, keeping the raw text in the base model.
 */
package io.aida.plato.model;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public class AnalyticsConfig extends JsonModel {

    private final boolean enabled;

    public AnalyticsConfig(JSONObject json) {
        super(json.toString());
        // A missing key leaves analytics disabled.
        enabled = JsonParser.getBoolean(json, "enabled", false);
    }

    public boolean isEnabled() {
        return enabled;
    }
}
