/*
 * Holds one reaction parsed from JSON, linking a user id to an item id. The item id is used as its
 * tracking key.
 */
package io.aida.plato.model;

import io.aida.plato.util.json.JsonParser;

import org.json.JSONObject;

public class ItemReaction extends TrackedItem {

    private final String userId;

    private final String itemId;

    public ItemReaction(JSONObject obj) {
        super(obj.toString());
        this.userId = JsonParser.getString(obj, "user_id");
        this.itemId = JsonParser.getString(obj, "item_id");
    }

    /**
     * Keying by item id means reactions by different users to the same item share a key.
     */
    @Override
    public String getKey() {
        return itemId;
    }
}
