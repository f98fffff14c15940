/*
 * Ordered list of MediaItem values parsed from a JSON array, with a copy helper and a title
 * search.
 */
package io.aida.plato.model;

import java.util.ArrayList;

import org.json.JSONArray;

import io.aida.plato.util.json.JsonParser;

public class MediaItemList extends ArrayList<MediaItem> {

    public MediaItemList() {
    }

    public MediaItemList(JSONArray jsonArray) {
        for (int i = 0; i < jsonArray.length(); i++) {
            add(new MediaItem(JsonParser.getObject(jsonArray, i)));
        }
    }

    /**
     * Returns a new list holding the same items, so adding to or removing from the result leaves
     * this list unchanged.
     */
    public MediaItemList all() {
        MediaItemList items = new MediaItemList();
        items.addAll(this);
        return items;
    }

    /**
     * Case-insensitive substring match on the title, so "Day" finds "Opening day"; items without a
     * title never match.
     */
    public MediaItemList matching(String query) {
        MediaItemList items = new MediaItemList();
        for (MediaItem item : this) {
            if (item.getTitle() != null && item.getTitle().toLowerCase().contains(query.toLowerCase())) {
                items.add(item);
            }
        }
        return items;
    }
}
