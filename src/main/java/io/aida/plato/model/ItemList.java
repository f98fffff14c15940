/*
 * An unsorted list of DocumentGroup entries, parsed in order from a JSON array.
 */
package io.aida.plato.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public class ItemList extends ArrayList<DocumentGroup> {

    public ItemList() {
    }

    public ItemList(JSONArray jsonArray) {
        for(int i=0, n=jsonArray.length(); i<n; i++) {
            JSONObject jsonObject = JsonParser.getObject(jsonArray, i);
            add(new DocumentGroup(jsonObject));
        }
    }

    public DocumentGroup getOnlyItem() {
        // Returns the entry only when the list holds exactly one; an empty list and a list of two
        // or more both give null.
        if (size() == 1)
            return get(0);
        return null;
    }

}
