/*
 * Tracks a viewed notification by item id; the nested "my_notification" object is parsed as a
 * Notification2, with an empty object passed as the fallback when it is absent.
 */
package io.aida.plato.model;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public class NotificationItemView extends TrackedItem {

    private final String itemId;
    private final Notification2 notification;

    public NotificationItemView(JSONObject json) {
        super(json.toString());
        itemId = JsonParser.getString(json, "item_id");
        notification = new Notification2(JsonParser.getObject(json, "my_notification", new JSONObject()));
    }

    public Notification2 getNotification() {
        return notification;
    }

    @Override
    public String getKey() {
        return itemId;
    }
}
