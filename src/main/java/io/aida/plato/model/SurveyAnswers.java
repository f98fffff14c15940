/*
 * Holds the SurveyResponse objects parsed from a JSON array, one per element, in array order.
 */
package io.aida.plato.model;

import java.util.ArrayList;

import org.json.JSONArray;

import io.aida.plato.util.json.JsonParser;

public class SurveyAnswers extends ArrayList<SurveyResponse> {

    public SurveyAnswers() {
    }

    public SurveyAnswers(JSONArray jsonArray) {
        for (int i = 0; i < jsonArray.length(); i++) {
            add(new SurveyResponse(JsonParser.getObject(jsonArray, i)));
        }
    }
}
