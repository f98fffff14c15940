/*
 * Builds GroupTab entries from a JSON array in element order; the no-arg constructor gives an
 * empty list.
 */
package io.aida.plato.model;

import io.aida.plato.util.json.JsonParser;

import java.util.ArrayList;

import org.json.JSONArray;

public class GroupTabList extends ArrayList<GroupTab> {

    public GroupTabList() {
    }

    public GroupTabList(JSONArray jArr) {
        for (int i = 0; i < jArr.length(); i++) {
            this.add(new GroupTab(JsonParser.getObject(jArr, i)));
        }
    }
}
