/*
 * A SortedCollection of Notification2 values parsed one per element of a JSON array; the copy
 * constructor lets createEmpty produce a new feed of the same type holding the current entries.
 */
package io.aida.plato.model;

import java.util.Collection;

import org.json.JSONArray;

import io.aida.plato.components.feed.SortedCollection;
import io.aida.plato.util.json.JsonParser;

public class NotificationFeed extends SortedCollection<Notification2> {

    public NotificationFeed() {
    }

    public NotificationFeed(Collection<? extends Notification2> collection) {
        super(collection);
    }

    public NotificationFeed(JSONArray jsonArray) {
        for (int i = 0; i < jsonArray.length(); i++) {
            add(new Notification2(JsonParser.getObject(jsonArray, i)));
        }
    }

    @Override
    public SortedCollection<Notification2> createEmpty() {
        return new NotificationFeed(this);
    }
}
