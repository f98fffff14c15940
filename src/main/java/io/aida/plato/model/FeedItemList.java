/*
 * Builds a sorted collection of feed items from a JSON array. Each element's "type" field chooses
 * the model class: a post, a poll or a notification. Ordering comes from the SortedCollection base
 * class and the items' compareTo.
 */
package io.aida.plato.model;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.components.feed.SortedCollection;
import io.aida.plato.util.json.JsonParser;

public class FeedItemList extends SortedCollection<FeedItem> {

    public FeedItemList() {}

    /**
     * Returns a new FeedItemList that addAll fills with every item this list holds now.
     */
    @Override
    public SortedCollection<FeedItem> createEmpty() {
        FeedItemList directory = new FeedItemList();
        directory.addAll(this);
        return directory;
    }

    public FeedItemList(JSONArray json) {
        for (int i = 0; i < json.length(); i++) {
            JSONObject feedItemJson = JsonParser.getObject(json, i);
            String feedItemType = JsonParser.getString(feedItemJson, "type");
            // The three type checks are independent. An element whose "type" is missing or matches
            // none of the three strings is dropped without an error, so the list can hold fewer
            // items than the array.
            if ("Post".equals(feedItemType)) {
                add(new Post(feedItemJson));
            }
            if ("Poll".equals(feedItemType)) {
                add(new Poll(feedItemJson));
            }
            if ("Notification".equals(feedItemType)) {
                add(new PlatoNotification(feedItemJson));
            }
        }
    }

    /**
     * Hands an already built list to the SortedCollection constructor instead of parsing JSON.
     */
    public FeedItemList(List<FeedItem> feedItems) {
        super(feedItems);
    }
}
