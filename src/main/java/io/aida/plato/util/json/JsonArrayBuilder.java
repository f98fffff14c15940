/*
 * Chained builder that appends to one JSONArray; build returns that same array.
 */
package io.aida.plato.util.json;

import org.json.JSONArray;

public class JsonArrayBuilder {

    private final JSONArray json = new JSONArray();

    public JsonArrayBuilder add(Object value) {
        json.put(value);
        return this;
    }

    public JSONArray build() {
        return json;
    }
}
