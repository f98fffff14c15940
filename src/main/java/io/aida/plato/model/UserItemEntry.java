/*
 * Parses a user id and an item id from JSON into a TrackedItem keyed by the item id; the user id
 * is stored but has no getter.
 */
package io.aida.plato.model;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public class UserItemEntry extends TrackedItem {

    private final String userId;
    private final String itemId;

    public UserItemEntry(JSONObject jsonObject) {
        super(jsonObject.toString());

        userId = JsonParser.getString(jsonObject, "user_id");
        itemId = JsonParser.getString(jsonObject, "item_id");
    }

    @Override
    public String getKey() {
        return itemId;
    }

}
