/*
 * Builds a list of tags from a JSON array, one Tag2 per element, in the array's order.
 */
package io.aida.plato.model;

import java.util.ArrayList;

import org.json.JSONArray;

import io.aida.plato.util.json.JsonParser;

public class TagList2 extends ArrayList<Tag2> {
    public TagList2() {
    }

    public TagList2(JSONArray json) {
        for (int i = 0; i < json.length(); i++) {
            add(new Tag2(JsonParser.getObject(json, i)));
        }
    }
}
