/*
 * Holds jobs in a SortedCollection, built empty, from an existing collection, or from a JSON array
 * whose elements are each parsed into a Job.
 */
package io.aida.plato.model;

import java.util.Collection;

import org.json.JSONArray;

import io.aida.plato.components.feed.SortedCollection;
import io.aida.plato.util.json.JsonParser;

public class JobList extends SortedCollection<Job> {
    // Returns a copy of this list.
    @Override
    public SortedCollection createEmpty() {
        return copy();
    }

    public JobList  ( ) {
        super();
    }

    public JobList(Collection<? extends Job> collection) {
        super(collection);
    }

    public JobList(JSONArray jsonItems) {
        super();
        int length = jsonItems.length();
        for (int i = 0; i < length; i++) {
            add(new Job(JsonParser.getObject(jsonItems, i)));
        }
    }

    /**
     * Goes through the collection constructor, so the result is a new JobList and not this
     * instance.
     */
    public JobList copy() {
        return new JobList(this);
    }
}
