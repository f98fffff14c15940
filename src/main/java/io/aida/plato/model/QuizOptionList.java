/*
 * Builds QuizOptions from a JSON array and keeps them unsorted, in the JSON's order.
 */
package io.aida.plato.model;

import io.aida.plato.util.json.JsonParser;

import java.util.ArrayList;

import org.json.JSONArray;

public class QuizOptionList extends ArrayList<QuizOption> {

    public QuizOptionList() {

    }

    public QuizOptionList(JSONArray jsonArray) {
        int l = jsonArray.length();
        for (int i = 0; i < l; i++) {
            add(new QuizOption(JsonParser.getObject(jsonArray, i)));
        }
    }

}
