/*
 * Sorted collection of DatedEntry items, built from a JSON array or copied from another
 * collection; no explicit sort happens in these constructors.
 */
package io.aida.plato.model;

import io.aida.plato.components.feed.SortedCollection;
import io.aida.plato.util.json.JsonParser;

import java.util.Collection;

import org.json.JSONArray;

public class DatedEntryList extends SortedCollection<DatedEntry> {

    /**
     * Delegates to copyTyped, which returns a new list holding the same entries.
     */
    @Override
    public SortedCollection createEmpty() {
        return this.copyTyped();
    }

    public DatedEntryList() {
        super();
    }

    public DatedEntryList(Collection<? extends DatedEntry> collection) {
        super(collection);
    }

    public DatedEntryList(JSONArray jArr) {
        for (int i = 0; i < jArr.length(); i++) {
            this.add(new DatedEntry(JsonParser.getObject(jArr, i)));
        }
    }

    /**
     * Returns a copy typed as DatedEntryList that shares the element objects with this one.
     */
    public DatedEntryList copyTyped() {
        return new DatedEntryList(this);
    }
}
