/*
 * Builds a list of access codes from a JSON array, one AccessCode per element, in the array's
 * order; the no-argument constructor gives an empty list.
 */
package io.aida.plato.model;

import java.util.ArrayList;

import org.json.JSONArray;

import io.aida.plato.util.json.JsonParser;

public class AccessCodeList extends ArrayList<AccessCode> {
    public AccessCodeList() {}

    public AccessCodeList(JSONArray json) {
        for (int i = 0; i < json.length(); i++) {
            add(new AccessCode(JsonParser.getObject(json, i)));
        }
    }
}
