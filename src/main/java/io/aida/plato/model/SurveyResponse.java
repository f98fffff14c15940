/*
 * One user's response to one survey, keyed by the survey id. The answers sit in a JSON object that
 * maps question ids to answer objects, and getAnswerFor turns one entry into a SurveyAnswer when
 * asked. newForSurvey makes a blank, incomplete response for a survey that has no answers yet.
 */
package io.aida.plato.model;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonBuilder;
import io.aida.plato.util.json.JsonParser;

public class SurveyResponse extends TrackedItem {
    private final String surveyId;
    private final JSONObject surveyAnswers;
    private final Boolean complete;

    public SurveyResponse(JSONObject json) {
        super(json.toString());
        this.surveyId = JsonParser.getString(json, "survey_id");
        // A missing "survey_answers" becomes an empty object, so getAnswerFor and getSurveyAnswers
        // never see null.
        this.surveyAnswers = JsonParser.getObject(json, "survey_answers", new JSONObject());
        this.complete = JsonParser.getBoolean(json, "is_complete", false);
        // "dirty" defaults to 1, so a response without the flag, including one made by
        // newForSurvey, starts marked as modified. Only an explicit value other than 1 clears it.
        setModified(JsonParser.getInt(json, "dirty", 1) == 1);
    }

    public JSONObject getSurveyAnswers() {
        return surveyAnswers;
    }

    @Override
    public String getKey() {
        return surveyId;
    }

    public Boolean isComplete() {
        return complete;
    }

    /**
     * Scans the answer keys in order for an exact match with the question id. An unknown id gives
     * a SurveyAnswer built from an empty object rather than null. A matching value that is not a
     * JSONObject fails the cast, and a JSONException is rethrown as a RuntimeException.
     */
    public SurveyAnswer getAnswerFor(String questionId) {
        Iterator<String> iterator = surveyAnswers.keys();
        try {
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (key.equals(questionId)) {
                    return new SurveyAnswer((JSONObject) surveyAnswers.get(key));
                }
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return new SurveyAnswer(new JSONObject());
    }

    /**
     * Since "is_complete" and "dirty" are absent, the new response is incomplete and marked as
     * modified.
     */
    public static SurveyResponse newForSurvey(String surveyId) {
        JSONObject json = new JsonBuilder().put("survey_id", surveyId)
                .put("survey_answers", new JSONObject()).build();
        return new SurveyResponse(json);
    }
}
