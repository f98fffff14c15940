/*
 * A venue parsed from JSON with id, name, address, map URL and optional coordinates, plus
 * has-checks to test each part before showing it. Unlike the JsonModel default, equality and hash
 * code depend only on the name, so two entries with the same name but different addresses are
 * equal.
 */
package io.aida.plato.model;

import org.json.JSONObject;

import io.aida.plato.util.StringUtils;
import io.aida.plato.util.json.JsonParser;

public class Location2 extends JsonModel {

    private final String id;
    private final String name;
    private final String address;
    private final String mapUrl;
    private final Double latitude;
    private final Double longitude;

    public Location2(JSONObject json) {
        super(json.toString());
        id = JsonParser.getString(json, "id");
        name = JsonParser.getString(json, "name");
        address = JsonParser.getString(json, "address");
        mapUrl = JsonParser.getString(json, "map_url");
        // A JSON null or missing "lat" leaves latitude null instead of a number; "lng" follows the
        // same rule.
        latitude = json.isNull("lat") ? null : JsonParser.getDouble(json, "lat");
        longitude = json.isNull("lng") ? null : JsonParser.getDouble(json, "lng");
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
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

    public boolean hasName() {
        return StringUtils.isNotEmpty(name);
    }

    public boolean hasAddress() {
        return StringUtils.isNotEmpty(address);
    }

    public boolean hasMap() {
        return StringUtils.isNotEmpty(mapUrl);
    }

    /**
     * Both coordinates are needed; a location with only a latitude reports false.
     */
    public boolean hasCoordinates() {
        return latitude != null && longitude != null;
    }

    @Override
    public boolean equals(Object o) {
        // String.valueOf keeps a null name on this side from throwing.
        return o instanceof Location2 && String.valueOf(name).equals(((Location2) o).name);
    }

    @Override
    public int hashCode() {
        return String.valueOf(name).hashCode();
    }
}
