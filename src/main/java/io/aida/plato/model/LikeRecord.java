/*
 * A like by a user on an item, read from JSON; as a TrackedItem it is keyed by the liked item's
 * id, not by the user.
 */
package io.aida.plato.model;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public class LikeRecord extends TrackedItem {

    private final String userId;
    private final String itemId;

    public LikeRecord(JSONObject json) {
        super(json.toString());
        userId = JsonParser.getString(json, "user_id");
        itemId = JsonParser.getString(json, "item_id");
    }

    @Override
    public String getKey() {
        return itemId;
    }
}
