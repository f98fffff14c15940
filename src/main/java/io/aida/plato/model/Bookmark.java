/*
 * Tracked model of a bookmark read from JSON, holding the user and item ids. Its key is the
 * "item_id" value, so two bookmarks of the same item report the same key.
 */
package io.aida.plato.model;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public class Bookmark extends TrackedItem {

    private final String userId;
    private final String itemId;

    public Bookmark(JSONObject json) {
        super(json.toString());
        this.userId = JsonParser.getString(json, "user_id");
        this.itemId = JsonParser.getString(json, "item_id");
    }

    @Override
    public String getKey() {
        return itemId;
    }
}
