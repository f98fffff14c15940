/*
 * Holds one alert read from JSON: the "time" field parsed as a Date and the "message" string, with
 * the raw JSON text kept by the base class.
 */
package io.aida.plato.model;

import java.util.Date;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public class Alert extends JsonModel {

    private final Date time;
    private final String message;

    public Alert(JSONObject json) {
        super(json.toString());
        this.time = JsonParser.getDate(json, "time");
        this.message = JsonParser.getString(json, "message");
    }
}
