/*
 * Holds one attempt at an assessment: the assessment id as its key, the raw answers object keyed
 * by question id, start and end times, and a completion flag. Assessment.score reads the answers
 * through getAnswer.
 */
package io.aida.plato.model;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public class AssessmentAttempt extends TrackedItem {

    private boolean touched = false;

    private final String assessmentId;
    private final JSONObject answers;
    private final Boolean complete;
    private final Long startTime, endTime;

    public AssessmentAttempt(JSONObject data) {
        super(data.toString());

        assessmentId = JsonParser.getString(data,"assessment_id");
        answers = JsonParser.getObject(data,"assessment_answers", new JSONObject());
        // -1 marks an unset start or end time, and both isFinished and getDuration test for it.
        startTime = JsonParser.getLong(data,"start_time", -1l);
        endTime = JsonParser.getLong(data, "end_time", -1l);
        complete = JsonParser.getBoolean(data, "is_complete", false);
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public boolean isFinished() {
        return endTime != -1 && startTime != -1;
    }

    public long getDuration() {
        // For example, start 1000 and end 4000 give 3000; if either time is unset the result is 0.
        return endTime == -1 || startTime == -1 ? 0 : endTime - startTime;
    }

    public JSONObject getAnswers() {
        return answers;
    }

    @Override
    public String getKey() {
        return assessmentId;
    }

    public Boolean getComplete() {
        return complete;
    }

    /**
     * Scans the keys for an exact match and wraps that entry. An unknown id yields an Answer built
     * from an empty object, never null.
     */
    public Answer getAnswer(String questionId) {
        Iterator<String> keys = answers.keys();

        try {
            while (keys.hasNext()) {
                String key = keys.next();

                if (key.equals(questionId)) {
                    return new Answer((JSONObject) answers.get(key));
                }
            }
        } catch (JSONException e) {
            // JSON lookup errors are rethrown unchecked.
            throw new RuntimeException(e);
        }
        return new Answer(new JSONObject());
    }
}
