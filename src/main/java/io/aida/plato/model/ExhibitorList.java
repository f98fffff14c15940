/*
 * Keeps exhibitors in their compareTo order, sorting right after parsing a JSON array or copying
 * another collection.
 */
package io.aida.plato.model;

import java.util.Collection;
import java.util.Collections;

import org.json.JSONArray;

import io.aida.plato.components.feed.SortedCollection;
import io.aida.plato.util.json.JsonParser;

public class ExhibitorList extends SortedCollection<Exhibitor> {

    public ExhibitorList() {
        super();
    }

    public ExhibitorList(Collection<? extends Exhibitor> clctn) {
        super(clctn);
        Collections.sort(this);
    }

    public ExhibitorList(JSONArray jsonArray) {
        super();
        final int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            add(new Exhibitor(JsonParser.getObject(jsonArray, i)));
        }
        Collections.sort(this);
    }

    @Override
    public SortedCollection<Exhibitor> createEmpty() {
        // Returns a new, re-sorted list holding this list's exhibitors, not an empty one.
        return new ExhibitorList(this);
    }

}
