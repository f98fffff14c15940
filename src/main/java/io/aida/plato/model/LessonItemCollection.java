/*
 * Builds LessonItem objects from a JSON array and sorts them by ascending position once, at
 * construction; items added later are not re-sorted.
 */
package io.aida.plato.model;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;

import io.aida.plato.util.json.JsonParser;

public class LessonItemCollection extends ArrayList<LessonItem> {

    public LessonItemCollection(JSONArray jsonArray) {
        for (int i = 0; i < jsonArray.length(); i++) {
            add(new LessonItem(JsonParser.getObject(jsonArray, i)));
        }
        Collections.sort(this);
    }
}
