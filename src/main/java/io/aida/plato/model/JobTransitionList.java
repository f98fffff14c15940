/*
 * Builds JobTransition objects from a JSON array, one per element in array order; the no-argument
 * constructor gives an empty list.
 */
package io.aida.plato.model;

import java.util.ArrayList;

import org.json.JSONArray;

import io.aida.plato.util.json.JsonParser;

public class JobTransitionList extends ArrayList<JobTransition> {
    public JobTransitionList() {
        super();
    }

    public JobTransitionList(JSONArray jsonItems) {
        super();
        int length = jsonItems.length();
        for (int i = 0; i < length; i++) {
            add(new JobTransition(JsonParser.getObject(jsonItems, i)));
        }
    }
}
