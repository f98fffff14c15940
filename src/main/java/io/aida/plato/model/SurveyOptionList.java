/*
 * Builds SurveyOptions from a JSON array in array order. Unlike the question list, it is not
 * sorted.
 */
package io.aida.plato.model;

import io.aida.plato.util.json.JsonParser;

import java.util.ArrayList;

import org.json.JSONArray;

public class SurveyOptionList extends ArrayList<SurveyOption> {

    public SurveyOptionList() {

    }

    public SurveyOptionList(JSONArray jsonArray) {
        int l = jsonArray.length();
        for (int i = 0; i < l; i++) {
            add(new SurveyOption(JsonParser.getObject(jsonArray, i)));
        }
    }

}
