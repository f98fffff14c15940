/*
 * Parses note items from a JSON array, keeping their order; the empty constructor starts a list to
 * fill later.
 */
package io.aida.plato.model;

import java.util.ArrayList;

import org.json.JSONArray;

import io.aida.plato.util.json.JsonParser;

public class EventNotes extends ArrayList<NoteItem> {

    public EventNotes() {
    }

    public EventNotes(JSONArray jsonArray) {
        for (int i = 0; i < jsonArray.length(); i++) {
            add(new NoteItem(JsonParser.getObject(jsonArray, i)));
        }
    }
}
