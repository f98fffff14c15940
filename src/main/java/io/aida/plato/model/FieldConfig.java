/*
 * Reads a field's min and max from JSON. Each is 0 when its key is absent, so an unset range reads
 * as 0 to 0.
 */
package io.aida.plato.model;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public class FieldConfig extends JsonModel {

    private final int min;
    private final int max;

    public FieldConfig(JSONObject json) {
        super(json.toString());
        min = JsonParser.getInt(json, "min", 0);
        max = JsonParser.getInt(json, "max", 0);
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }
}
