/*
 * Parses contact tags from a JSON array in order; the empty constructor starts a list to fill by
 * hand.
 */
package io.aida.plato.model;

import java.util.ArrayList;

import org.json.JSONArray;

import io.aida.plato.util.json.JsonParser;

public class ContactList extends ArrayList<ContactTag> {

    public ContactList() {
    }

    public ContactList(JSONArray jsonArray) {
        for (int i = 0; i < jsonArray.length(); i++) {
            add(new ContactTag(JsonParser.getObject(jsonArray, i)));
        }
    }
}
