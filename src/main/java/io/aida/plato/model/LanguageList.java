/*
 * Ordered list of LanguageItem values, one per element of a JSON array; the no-argument
 * constructor yields an empty list.
 */
package io.aida.plato.model;

import java.util.ArrayList;

import org.json.JSONArray;

import io.aida.plato.util.json.JsonParser;

public class LanguageList extends ArrayList<LanguageItem> {

    public LanguageList() {
    }

    public LanguageList(JSONArray jsonArray) {
        for (int i = 0; i < jsonArray.length(); i++) {
            add(new LanguageItem(JsonParser.getObject(jsonArray, i)));
        }
    }
}
