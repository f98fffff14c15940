/*
 * Holds one check-in read from JSON: the "time" field as a Date and the "lat" and "lng" fields as
 * boxed Double coordinates, with the raw JSON text kept by the base class.
 */
package io.aida.plato.model;

import java.util.Date;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public class CheckIn extends JsonModel {

    private final Date time;
    private final Double latitude;
    private final Double longitude;

    public CheckIn(JSONObject json) {
        super(json.toString());
        this.time = JsonParser.getDate(json, "time");
        this.latitude = JsonParser.getDouble(json, "lat");
        this.longitude = JsonParser.getDouble(json, "lng");
    }
}
