/*
 * A sorted collection of Category objects, created empty, copied from an existing collection, or
 * filled by parsing each object of a JSON array in order.
 */
package io.aida.plato.model;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.components.feed.SortedCollection;
import io.aida.plato.util.json.JsonParser;

public class CategoryList extends SortedCollection<Category> {

    public CategoryList() {
    }

    @Override
    public SortedCollection<Category> createEmpty() {
        // Gives a copy that holds every current category rather than an empty list.
        return new CategoryList(this);
    }

    public CategoryList(Collection<? extends Category> collection) {
        super(collection);
    }

    public CategoryList(JSONArray jsonArray) {
        for(int i=0, n=jsonArray.length(); i<n; i++) {
            JSONObject jsonObject = JsonParser.getObject(jsonArray, i);
            add(new Category(jsonObject));
        }
    }

}
