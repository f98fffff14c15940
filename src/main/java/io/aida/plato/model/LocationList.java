/*
 * Ordered list of Location2 values parsed from a JSON array, one per element.
 */
package io.aida.plato.model;

import java.util.ArrayList;

import org.json.JSONArray;

import io.aida.plato.util.json.JsonParser;

public class LocationList extends ArrayList<Location2> {

    public LocationList() {
    }

    public LocationList(JSONArray jsonArray) {
        for (int i = 0; i < jsonArray.length(); i++) {
            add(new Location2(JsonParser.getObject(jsonArray, i)));
        }
    }

    /**
     * Returns the first location whose non-null id equals the argument; entries without an id are
     * skipped, and a null argument finds nothing.
     */
    public Location2 findById(String id) {
        for (Location2 location : this) {
            if (location.getId() != null && location.getId().equals(id)) {
                return location;
            }
        }
        return null;
    }
}
