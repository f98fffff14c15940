/*
 * Builds sections from a JSON array, passing the same key prefix to each one, and then sorts them
 * in place by their natural order as RankedItem defines it.
 */
package io.aida.plato.model;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;

import io.aida.plato.util.json.JsonParser;

public class SectionList extends ArrayList<Section> {
    public SectionList() {
    }

    public SectionList(JSONArray sectionsJson, String keyPrefix) {
        for (int i = 0; i < sectionsJson.length(); i++) {
            add(new Section(JsonParser.getObject(sectionsJson, i), keyPrefix));
        }
        Collections.sort(this);
    }
}
