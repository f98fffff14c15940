/*
 * Reads one answer from JSON: the chosen option entries as strings, plus a free answer text.
 */
package io.aida.plato.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public class Answer extends TrackedItem {

    private List<String> options;
    private final String answerText;

    public Answer(JSONObject data) {
        super(data.toString());

        JSONArray o = JsonParser.getArray(data,"options");

        options = new ArrayList<>();
        // Each option is kept in its toString form, so numbers or nested objects become text. An
        // entry that throws JSONException is skipped and the loop continues.
        for(int i = 0; i<o.length(); i++) {
            try {
                options.add(o.get(i).toString());
            } catch (JSONException e) {
            }
        }

        answerText = JsonParser.getString(data, "answer_text");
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
