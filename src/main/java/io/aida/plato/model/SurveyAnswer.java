/*
 * One answer read from JSON: the chosen options as strings from the "options" array and the free
 * text from "answer_text". It is a TrackedItem with no key, since getKey returns null.
 */
package io.aida.plato.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public class SurveyAnswer extends TrackedItem {
    private List<String> options;
    private final String answerText;

    public SurveyAnswer(JSONObject json) {
        super(json.toString());
        JSONArray optionsArray = JsonParser.getArray(json, "options");
        options = new ArrayList<String>();
        // Each element becomes its toString() form, so a numeric option such as 3 is stored as
        // "3". A JSONException from reading an element skips only that element.
        for (int i = 0; i < optionsArray.length(); i++) {
            try {
                options.add(optionsArray.get(i).toString());
            } catch (JSONException e) {
            }
        }
        answerText = JsonParser.getString(json, "answer_text");
    }

    public List<String> getOptions() {
        return options;
    }

    public String getAnswerText() {
        return answerText;
    }

    @Override
    public String getKey() {
        return null;
    }
}
