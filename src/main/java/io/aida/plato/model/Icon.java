/*
 * Reads the "type" and "value" strings of an icon JSON object; equality and toString come from the
 * raw JSON text held by JsonModel.
 */
package io.aida.plato.model;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public class Icon extends JsonModel {

    private final String type;
    private final String value;

    public Icon(JSONObject json) {
        super(json.toString());
        type = JsonParser.getString(json, "type");
        value = JsonParser.getString(json, "value");
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
