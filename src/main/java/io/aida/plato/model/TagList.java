/*
 * Holds tags parsed from a JSON array or copied from a collection, sorting after either; since
 * Tag's ordering treats all tags as equal, the sort keeps source order.
 */
package io.aida.plato.model;

import java.util.Collection;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.components.feed.SortedCollection;
import io.aida.plato.util.json.JsonParser;

public class TagList extends SortedCollection<Tag> {

    public TagList() {
        super();
    }

    public TagList(Collection<? extends Tag> clctn) {
        super(clctn);
        Collections.sort(this);
    }

    public TagList(JSONArray jsonArray) {
        super();
        final int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            final JSONObject json = JsonParser.getObject(jsonArray, i);
            add(new Tag(json));
        }
        Collections.sort(this);
    }

    @Override
    public SortedCollection<Tag> createEmpty() {
        // Returns a new list holding this list's tags, not an empty one.
        return new TagList(this);
    }

}
