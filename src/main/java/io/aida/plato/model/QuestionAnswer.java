/*
 * Parses an answer to a question from JSON: a list of chosen options, each kept in its string
 * form, plus free answer text.
 */
package io.aida.plato.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public class QuestionAnswer extends TrackedItem {

    private List<String> options;
    private final String answerText;

    /**
     * Always returns null for answers.
     */
    @Override
    public String getKey() {
        return null;
    }

    public QuestionAnswer(JSONObject jsonObj) {
        super(jsonObj.toString());

        JSONArray jsonArr = JsonParser.getArray(jsonObj, "options");
        options = new ArrayList<>();
        for(int i=0; i<jsonArr.length(); i++) {
            // Each element is converted with toString, so a numeric option such as 3 becomes "3";
            // an element whose read throws JSONException is skipped.
            try {
                options.add(jsonArr.get(i).toString());
            } catch (JSONException e) {
            }
        }

        answerText = JsonParser.getString(jsonObj, "answer_text");

    }

    public List<String> getOptions() {
        return options;
    }

    public String getAnswerText() {
        return answerText;
    }

}
