/*
 * Builds and parses a tracked analytics event record from JSON. The static create method assembles
 * a JSON object stamped with the current time and passes it through the same constructor used for
 * server data. Both paths therefore store the raw JSON in the superclass and read the same keys.
 */
package io.aida.plato.model;

import io.aida.plato.util.json.JsonBuilder;
import io.aida.plato.util.json.JsonParser;

import java.util.Date;

import org.json.JSONObject;

public class AnalyticsEvent extends TrackedItem {

    private final String event;
    private final String userId;
    private final String featureId;
    private final String itemId;
    private final Double timestamp2;

    /**
     * Keeps the full JSON text in the superclass before pulling the individual keys out.
     */
    public AnalyticsEvent(JSONObject jObj) {
        super(jObj.toString());
        this.event = JsonParser.getString(jObj, "event");
        this.userId = JsonParser.getString(jObj, "user_id");
        this.featureId = JsonParser.getString(jObj, "feature_id");
        this.itemId = JsonParser.getString(jObj, "item_id");
        this.timestamp2 = JsonParser.getDouble(jObj, "timestamp");
    }

    public static AnalyticsEvent create(String event, String userId, String featureId, String itemId) {
        // The timestamp is in whole seconds because the milliseconds are divided as a long before
        // the cast, so 1700000000999 ms becomes 1700000000.0.
        JSONObject jsonObject = new JsonBuilder()
                .put("event", event)
                .put("user_id", userId)
                .put("item_id", itemId)
                .put("feature_id", featureId)
                .put("timestamp", (double) (new Date().getTime() / 1000))
                .build();
        return new AnalyticsEvent(jsonObject);
    }

    /**
     * Keyed by item id, so events for the same item share one key.
     */
    @Override
    public String getKey() {
        return itemId;
    }
}
