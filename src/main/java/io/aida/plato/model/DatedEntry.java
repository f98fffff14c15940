/*
 * A Job whose ordering is reversed to newest first: a later time compares as smaller, so sorting
 * puts recent entries at the front.
 */
package io.aida.plato.model;

import org.json.JSONObject;

public class DatedEntry extends Job {

    /**
     * The argument must be a Job or the cast throws.
     */
    @Override
    public int compareTo(Object another) {
        return compareByTime((Job)another);
    }

    public DatedEntry(JSONObject jObj) {
        super(jObj);
    }

    @Override
    public int compareByTime(Job other) {
        if (getTime().equals(other.getTime())) {
            return 0;
        }

        return (getTime().before(other.getTime()) ? 1 : -1);
    }

}
