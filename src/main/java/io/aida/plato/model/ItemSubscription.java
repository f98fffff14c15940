/*
 * Wraps one subscription JSON object, keeping the raw JSON through TrackedItem and reading user_id
 * and item_id; getKey returns item_id, so subscriptions are keyed by the subscribed item.
 */
package io.aida.plato.model;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public class ItemSubscription extends TrackedItem {

    private final String userId;
    private final String itemId;

    public ItemSubscription(JSONObject jsonObj) {
        super(jsonObj.toString());
        userId = JsonParser.getString(jsonObj, "user_id");
        itemId = JsonParser.getString(jsonObj, "item_id");
    }

    @Override
    public String getKey() {
        return itemId;
    }
}
