/*
 * Chained builder for a new or given JSONObject that turns JSONException into an unchecked error.
 */
package io.aida.plato.util.json;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonBuilder {

    private final JSONObject json;

    public JsonBuilder() {
        this(new JSONObject());
    }

    public JsonBuilder(JSONObject json) {
        this.json = json;
    }

    public JsonBuilder put(String key, Object value) {
        try {
            // A null value removes the key instead of storing it, and a NaN or infinite number
            // throws.
            json.put(key, value);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return this;
    }

    public JSONObject build() {
        return json;
    }
}
