/*
 * Wraps one JSON object as a model: the base class keeps its raw JSON text, and the "code" string
 * is read once when the object is built.
 */
package io.aida.plato.model;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public class AccessCode extends JsonModel {

    private final String code;

    public AccessCode(JSONObject json) {
        super(json.toString());
        this.code = JsonParser.getString(json, "code");
    }

    public String getCode() {
        return code;
    }
}
