/*
 * Holds Notification3 objects in a SortedCollection, built either empty or from a JSON array with
 * one notification per element, and looks notifications up by identity.
 */
package io.aida.plato.model;

import org.json.JSONArray;

import io.aida.plato.components.feed.SortedCollection;
import io.aida.plato.util.json.JsonParser;

public class NotificationList2 extends SortedCollection<Notification3> {

    public NotificationList2() {

    }

    @Override
    public SortedCollection<Notification3> createEmpty() {
        // Despite the name, the new list receives every element of this list through addAll.
        NotificationList2 list = new NotificationList2();
        list.addAll(this);
        return list;
    }

    public NotificationList2(JSONArray jsonArray) {
        int count = jsonArray.length();
        for (int i = 0; i < count; i++)
            add(new Notification3(JsonParser.getObject(jsonArray, i)));
    }

    /**
     * Linear search that returns the first notification whose identity equals the argument, or
     * null when none matches.
     */
    public Notification3 findNotificationByIdentity(String identity) {
        for (Notification3 notification : this) {
            if (notification.getIdentity().equals(identity)) {
                return notification;
            }
        }

        return null;
    }
}
