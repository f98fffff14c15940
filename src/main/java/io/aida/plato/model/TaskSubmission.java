/*
 * Holds a user's submission for one challenge task: photo URL, completion flag, move count, and a
 * JSON object of answers keyed by question id. The task id serves as the key, and getAnswerFor
 * turns one stored answer into a QuestionAnswer.
 */
package io.aida.plato.model;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public class TaskSubmission extends TrackedItem {

    private final String challengeTaskId;
    private final String photoUrl;
    private final JSONObject assessmentAnswers;
    private final Boolean complete;
    private final Integer moves;
    private boolean changed = false;

    public TaskSubmission(JSONObject jsonObj) {
        super(jsonObj.toString());

        challengeTaskId = JsonParser.getString(jsonObj, "challenge_task_id");
        photoUrl = JsonParser.getString(jsonObj, "photo_url");
        assessmentAnswers = JsonParser.getObject(jsonObj, "assessment_answers", new JSONObject());
        complete = JsonParser.getBoolean(jsonObj, "is_complete", false);
        // When the keys are absent, moves is -1 and complete is false.
        moves = JsonParser.getInt(jsonObj, "moves", -1);

    }

    public JSONObject getAssessmentAnswers() {
        return assessmentAnswers;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public int getMoves() {
        return moves;
    }

    @Override
    public String getKey() {
        return challengeTaskId;
    }

    public Boolean isComplete() {
        return complete;
    }

    public QuestionAnswer getAnswerFor(String questionId) {

        // Walks the keys looking for an exact match; the matching value must be a JSON object or
        // the cast throws ClassCastException, and a JSONException from get is rethrown unchecked.
        Iterator<String> keys = assessmentAnswers.keys();
        try {
            while( keys.hasNext() ) {
                String key = keys.next();
                if (key.equals(questionId))
                    return new QuestionAnswer((JSONObject) assessmentAnswers.get(key));
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        // An unanswered question gets an empty answer instead of null, so callers such as
        // calculateScore can pass it on without a null check.
        return new QuestionAnswer(new JSONObject());

    }

}
