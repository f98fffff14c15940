/*
 * Parses a JSON array into galleries and then sorts them by the natural ordering Gallery2
 * inherits.
 */
package io.aida.plato.model;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;

import io.aida.plato.util.json.JsonParser;

public class GalleryList extends ArrayList<Gallery2> {

    public GalleryList() { }

    public GalleryList(JSONArray data) {
        for ( int i = 0; i < data.length(); i++ ) {
            add(new Gallery2(JsonParser.getObject(data, i)));
        }
        Collections.sort(this);
    }

}
