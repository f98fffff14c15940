/*
 * Points to another feature by the id read from the feature_id key.
 */
package io.aida.plato.model;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public class FeatureRef extends JsonModel {

    private final String featureId;

    public FeatureRef(JSONObject json) {
        super(json.toString());
        featureId = JsonParser.getString(json, "feature_id");
    }

    public String getFeatureId() {
        return featureId;
    }
}
