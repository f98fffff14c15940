/*
 * A list of UserItemEntry values built one per element of a JSON array, in array order; the empty
 * constructor starts with none.
 */
package io.aida.plato.model;

import java.util.ArrayList;

import org.json.JSONArray;

import io.aida.plato.util.json.JsonParser;

public class GalleryItemViews extends ArrayList<UserItemEntry> {

    public GalleryItemViews() {
    }

    public GalleryItemViews(JSONArray jsonArray) {
        for (int i = 0; i < jsonArray.length(); i++) {
            add(new UserItemEntry(JsonParser.getObject(jsonArray, i)));
        }
    }
}
