/*
 * Builds InfoItems from a JSON array in array order and then sorts them by rank; the no-argument
 * constructor gives an empty list.
 */
package io.aida.plato.model;

import io.aida.plato.util.json.JsonParser;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;

public class InfoItemList extends ArrayList<InfoItem> {

    public InfoItemList() {

    }

    public InfoItemList(JSONArray jsonArray) {
        int l = jsonArray.length();
        for (int i = 0; i < l; i++) {
            add(new InfoItem(JsonParser.getObject(jsonArray, i)));
        }
        Collections.sort(this);
    }

}
