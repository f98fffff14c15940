/*
 * Builds OfflineJobEntry objects from a JSON array, one per element in array order; the
 * no-argument constructor gives an empty list.
 */
package io.aida.plato.model;

import java.util.ArrayList;

import org.json.JSONArray;

import io.aida.plato.util.json.JsonParser;

public class OfflineJobEntryList extends ArrayList<OfflineJobEntry> {
    public OfflineJobEntryList() {
        super();
    }

    public OfflineJobEntryList(JSONArray jsonItems) {
        super();
        int length = jsonItems.length();
        for (int i = 0; i < length; i++) {
            add(new OfflineJobEntry(JsonParser.getObject(jsonItems, i)));
        }
    }
}
