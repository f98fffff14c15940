/*
 * Builds a single timeline from Twitter and Instagram posts in a JSON array, choosing each post's
 * class from its "type" field, and keeps the items in sorted order.
 */
package io.aida.plato.model;

import java.util.Collection;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.components.feed.SortedCollection;
import io.aida.plato.util.json.JsonParser;

public class TimelinePosts extends SortedCollection<FeedItem> {

    public TimelinePosts() {
    }

    public TimelinePosts(Collection<? extends FeedItem> collection) {
        super(collection);
    }

    public TimelinePosts(JSONArray jsonArray) {
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject json = JsonParser.getObject(jsonArray, i);
            String type = JsonParser.getString(json, "type");
            // Only the exact values "twitter" and "instagram" are used; items with any other type,
            // or none, are left out.
            if ("twitter".equals(type)) {
                add(new TwitterPost(json));
            } else if ("instagram".equals(type)) {
                add(new InstagramPost(json));
            }
        }
        // Sorting runs once after all posts are added, using FeedItem's natural ordering.
        Collections.sort(this);
    }

    @Override
    public SortedCollection<FeedItem> createEmpty() {
        return new TimelinePosts(this);
    }
}
