/*
 * List of participants built from a JSON array or copied from another collection, with a search
 * that yields a new list. Neither copy nor filterByName changes the list it is called on.
 */
package io.aida.plato.model;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;

import io.aida.plato.util.json.JsonParser;

public class ParticipantList extends ArrayList<Participant> {
    public ParticipantList() {
    }

    public ParticipantList(Collection<? extends Participant> collection) {
        super(collection);
    }

    public ParticipantList(JSONArray json) {
        for (int i = 0; i < json.length(); i++) {
            add(new Participant(JsonParser.getObject(json, i)));
        }
    }

    /**
     * Makes a new list that holds the same Participant objects; the participants themselves are
     * not cloned.
     */
    public ParticipantList copy() {
        return new ParticipantList(this);
    }

    /**
     * Keeps the participants whose name contains the search text, ignoring case, in their current
     * order. For example, "ann" matches both "Anna" and "Joanne". A null search throws a
     * NullPointerException when toLowerCase is called on it.
     */
    public ParticipantList filterByName(String search) {
        ParticipantList filtered = new ParticipantList();
        for (Participant item : this) {
            if (item.getName().toLowerCase().contains(search.toLowerCase())) {
                filtered.add(item);
            }
        }
        return filtered;
    }
}
