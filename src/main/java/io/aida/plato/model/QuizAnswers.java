/*
 * Holds one user's answers to one quiz, keyed by quiz id for TrackedItem. The answers are kept as
 * a JSON object that maps question ids to arrays of chosen option ids. A missing "quiz_answers"
 * becomes an empty object.
 */
package io.aida.plato.model;

import io.aida.plato.util.json.JsonParser;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuizAnswers extends TrackedItem {

    private final String quizId;
    private final JSONObject answers;
    private final Boolean complete;

    public QuizAnswers(JSONObject jsonObject) {
        super(jsonObject.toString());
        quizId = JsonParser.getString(jsonObject, "quiz_id");
        answers = JsonParser.getObject(jsonObject, "quiz_answers", new JSONObject());
        complete = JsonParser.getBoolean(jsonObject, "is_complete", false);
    }

    public JSONObject getAnswers() {
        return answers;
    }

    @Override
    public String getKey() {
        return quizId;
    }

    public Boolean isComplete() {
        return complete;
    }

    /**
     * Scans the keys for an exact match and returns that value as an array, or null when the
     * question has no entry. A value that is not an array throws ClassCastException, and a
     * JSONException is rethrown unchecked.
     */
    public JSONArray getAnswersFor(String questionId) {
        Iterator<String> keys = answers.keys();
        try {
            while (keys.hasNext() ) {
                String k = keys.next();
                if (k.equals(questionId)) {
                    return (JSONArray) answers.get(k);
                }
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return null;
    }
}
