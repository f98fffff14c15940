/*
 * Wraps a JSON object as a JsonModel and looks up string values by key. StringResolver uses it for
 * per-app string overrides.
 */
package io.aida.plato.activities.base;

import io.aida.plato.model.JsonModel;
import io.aida.plato.util.json.JsonParser;

import org.json.JSONObject;

public class JsonStringMap extends JsonModel {

    private JSONObject json;

    public JsonStringMap(JSONObject json) {

        // The parent receives the serialised text, while the live object is kept for key lookups.
        super(json.toString());
        this.json = json;

    }

    public String getString(String key) {
        return JsonParser.getString(json, key);
    }

}
