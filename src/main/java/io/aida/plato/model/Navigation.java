/*
 * Reads the integer navigation type from JSON, passing 0 as the default for "type".
 */
package io.aida.plato.model;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public class Navigation extends JsonModel {

    private final int type;

    public Navigation(JSONObject json) {
        super(json.toString());
        type = JsonParser.getInt(json, "type", 0);
    }

    public int getType() {
        return type;
    }
}
