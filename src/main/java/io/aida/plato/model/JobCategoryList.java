/*
 * Turns a JSON array into JobCategory objects, one per element in array order; the no-argument
 * constructor gives an empty list.
 */
package io.aida.plato.model;

import java.util.ArrayList;

import org.json.JSONArray;

import io.aida.plato.util.json.JsonParser;

public class JobCategoryList extends ArrayList<JobCategory> {
    public JobCategoryList() {
        super();
    }

    public JobCategoryList(JSONArray jsonItems) {
        super();
        int length = jsonItems.length();
        for (int i = 0; i < length; i++) {
            add(new JobCategory(JsonParser.getObject(jsonItems, i)));
        }
    }
}
