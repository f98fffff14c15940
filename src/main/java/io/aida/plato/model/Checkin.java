/*
 * Parses a check-in JSON object into its time, location id and coordinates while the superclass
 * keeps the raw JSON text; only the location id has a getter.
 */
package io.aida.plato.model;

import io.aida.plato.util.json.JsonParser;

import java.util.Date;

import org.json.JSONObject;

public class Checkin extends JsonModel {

    private final Date time;
    private final String locationId;
    private final Double lat, lng;

    public Checkin(JSONObject jsonObject) {
        super(jsonObject.toString());
        time = JsonParser.getDate(jsonObject, "time");
        locationId = JsonParser.getString(jsonObject, "location_id");
        lat = JsonParser.getDouble(jsonObject, "lat");
        lng = JsonParser.getDouble(jsonObject, "lng");
    }

    public String getLocationId() {
        return locationId;
    }
}
