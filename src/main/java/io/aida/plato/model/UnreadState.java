/*
 * Reads a single unread flag from a JSON object, treating a missing "unread" key as false.
 */
package io.aida.plato.model;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public class UnreadState extends JsonModel {

    private final boolean unread;

    public UnreadState(JSONObject json) {
        super(json.toString());
        this.unread = JsonParser.getBoolean(json, "unread", false);
    }

    public boolean isUnread() {
        return unread;
    }

}
