/*
 * A sorted collection of Business records that can be created empty, copied from another
 * collection, or parsed element by element from a JSON array.
 */
package io.aida.plato.model;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.components.feed.SortedCollection;
import io.aida.plato.util.json.JsonParser;

public class BusinessList extends SortedCollection<Business> {

    public BusinessList() {
    }

    @Override
    public SortedCollection<Business> createEmpty() {
        // Returns a new list holding this list's current elements rather than an empty one.
        return new BusinessList(this);
    }

    public BusinessList(Collection<? extends Business> collection) {
        super(collection);
    }

    public BusinessList(JSONArray jsonArray) {
        for(int i=0, n=jsonArray.length(); i<n; i++) {
            JSONObject jsonObject = JsonParser.getObject(jsonArray, i);
            add(new Business(jsonObject));
        }
    }

}
