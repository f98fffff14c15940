/*
 * Builds a list of Slide objects from a JSON array, one per element, in array order.
 */
package io.aida.plato.model;

import java.util.ArrayList;

import org.json.JSONArray;

import io.aida.plato.util.json.JsonParser;

public class SlideList extends ArrayList<Slide> {

    public SlideList(JSONArray jsonArray) {
        for (int i = 0; i < jsonArray.length(); i++) {
            add(new Slide(JsonParser.getObject(jsonArray, i)));
        }
    }
}
