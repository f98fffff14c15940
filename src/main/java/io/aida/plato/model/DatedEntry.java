package io.aida.plato.model;

import org.json.JSONObject;

public class DatedEntry extends Job {

    @Override
    public int compareTo(Object another) {
        return compareByTime((Job)another);
    }

    public DatedEntry(JSONObject jObj) {
        super(jObj);
    }

    @Override
    public int compareByTime(Job other) {
        if (getDate().equals(other.getDate())) {
            return 0;
        }

        return (getDate().before(other.getDate()) ? 1 : -1);
    }

}
