/*
 * Parses each object of a JSON array into a NamedId, keeping the array order.
 */
package io.aida.plato.model;

import java.util.ArrayList;

import org.json.JSONArray;

import io.aida.plato.util.json.JsonParser;

public class NamedIdList extends ArrayList<NamedId> {

    public NamedIdList() { }

    public NamedIdList(JSONArray data) {
        for ( int i = 0; i < data.length(); i++ ) {
            add(new NamedId(JsonParser.getObject(data, i)));
        }
    }
}
