/*
 * Builds a PrivateMessage for each element of a JSON array, or starts empty; createEmpty yields a
 * new list containing all current messages.
 */
package io.aida.plato.model;

import org.json.JSONArray;

import io.aida.plato.components.feed.SortedCollection;
import io.aida.plato.util.json.JsonParser;

public class PrivateMessageList extends SortedCollection<PrivateMessage> {

    public PrivateMessageList() {

    }

    @Override
    public SortedCollection<PrivateMessage> createEmpty() {
        // The new list receives every message of this one through addAll.
        PrivateMessageList list = new PrivateMessageList();
        list.addAll(this);
        return list;
    }

    public PrivateMessageList(JSONArray jsonArray) {
        int count = jsonArray.length();
        for (int i = 0; i < count; i++)
            add(new PrivateMessage(JsonParser.getObject(jsonArray, i)));
    }

}
