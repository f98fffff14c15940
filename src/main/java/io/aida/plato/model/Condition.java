package io.aida.plato.model;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

/**
 * Adds the expected value to the field reference that the parent constructor reads from the same
 * JSON.
 */
public class Condition extends FieldReference {

    private final String value;

    public Condition(JSONObject json) {
        super(json);
        value = JsonParser.getString(json, "value");
    }

    public String getValue() {
        return value;
    }
}
