/*
 * Turns a JSON array into a list of DependentValue models, one per element, in the array's order;
 * the no-argument constructor gives an empty list.
 */
package io.aida.plato.model;

import java.util.ArrayList;

import org.json.JSONArray;

import io.aida.plato.util.json.JsonParser;

public class ItemList4 extends ArrayList<DependentValue> {
    public ItemList4() {}

    public ItemList4(JSONArray json) {
        for (int i = 0; i < json.length(); i++) {
            add(new DependentValue(JsonParser.getObject(json, i)));
        }
    }
}
