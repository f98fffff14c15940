/*
 * Builds Venues from a JSON array in array order and finds one by id.
 */
package io.aida.plato.model;

import io.aida.plato.util.json.JsonParser;

import java.util.ArrayList;

import org.json.JSONArray;

public class VenueList extends ArrayList<Venue> {

    public VenueList() {

    }

    public VenueList(JSONArray jsonArray) {
        int l = jsonArray.length();
        for(int i=0; i<l; i++) {
            add(new Venue(JsonParser.getObject(jsonArray, i)));
        }
    }

    /**
     * Does a linear scan and returns the first venue with an equal id, or null when none matches.
     */
    public Venue findById(String id) {
        for (Venue v : this) {
            if (v.getId().equals(id)) {
                return v;
            }
        }
        return null;
    }

}
