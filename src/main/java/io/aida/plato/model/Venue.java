/*
 * Parses a venue's id and name, and builds its locations from the "locations" array into a
 * LocationList.
 */
package io.aida.plato.model;

import io.aida.plato.util.json.JsonParser;

import org.json.JSONObject;

public class Venue extends JsonModel {

    private final String name;
    private final String id;
    private final LocationList locations;

    public Venue(JSONObject jsonObject) {
        super(jsonObject.toString());
        id = JsonParser.getString(jsonObject, "id");
        name = JsonParser.getString(jsonObject, "name");
        locations = new LocationList(JsonParser.getArray(jsonObject, "locations"));
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public LocationList getLocations() {
        return locations;
    }
}
