/*
 * Parses a job's address and latitude and longitude from the address, lat and lng keys of a JSON
 * object.
 */
package io.aida.plato.model;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public class JobLocation extends JsonModel {
    private final String address;
    private final Double latitude;
    private final Double longitude;

    public JobLocation(JSONObject jsonObject) {
        super(jsonObject.toString());
        address = JsonParser.getString(jsonObject, "address");
        latitude = JsonParser.getDouble(jsonObject, "lat");
        longitude = JsonParser.getDouble(jsonObject, "lng");
    }

    public String getAddress() {
        return address;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    /**
     * Both coordinates must be present; an address alone does not count, and a value of 0.0 still
     * counts as present.
     */
    public boolean hasCoordinates() {
        return latitude != null && longitude != null;
    }
}
