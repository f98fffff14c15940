/*
 * Builds Conversation objects from a JSON array in element order and supports lookup by id.
 */
package io.aida.plato.model;

import io.aida.plato.util.json.JsonParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConversationList extends ArrayList<Conversation> {

    public ConversationList() {
    }

    public ConversationList(JSONArray jArr) {
        for (int i = 0; i < jArr.length(); i++) {
            JSONObject item = JsonParser.getObject(jArr, i);
            this.add(new Conversation(item));
        }
    }

    /**
     * Linear scan that returns the first conversation with that id, or null if there is none; each
     * stored conversation's id must be non-null because equals is called on it.
     */
    public Conversation findById(String id) {
        for (Conversation conversation : this) {
            if (conversation.getId().equals(id)) {
                return conversation;
            }
        }
        return null;
    }
}
