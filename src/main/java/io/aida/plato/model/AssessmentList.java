/*
 * A sorted collection of assessments, built from JSON or from another collection and sorted on
 * construction, so it lists the newest first by Assessment.compareTo. findByIdentity does a linear
 * scan.
 */
package io.aida.plato.model;

import java.util.Collection;
import java.util.Collections;

import org.json.JSONArray;

import io.aida.plato.components.feed.SortedCollection;
import io.aida.plato.util.json.JsonParser;

public class AssessmentList extends SortedCollection<Assessment> {

    public AssessmentList() { }

    /**
     * Returns a new list holding this list's assessments, not an empty one.
     */
    @Override public SortedCollection<Assessment> createEmpty() {
        return new AssessmentList(this);
    }

    public AssessmentList(Collection<? extends Assessment> c) {
        super(c);
        Collections.sort(this);
    }

    public AssessmentList(JSONArray data) {
        for ( int i = 0; i < data.length(); i++ ) {
            add(new Assessment(JsonParser.getObject(data,i)));
        }
        Collections.sort(this);
    }

    public Assessment findByIdentity(String identity) {

        for ( Assessment a: this ) {
            if (a.getIdentity().equals(identity)) {
                return a;
            }
        }

        // Returns null when no assessment has that identity.
        return null;
    }
}
