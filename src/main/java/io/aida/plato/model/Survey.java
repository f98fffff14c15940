/*
 * Parses a survey: its id, identity, title, description, cover images, closed flag and questions.
 * The questions come from the "questions" array and are sorted by position through
 * SurveyQuestionList. A missing feature selection id becomes an empty string, and a missing closed
 * flag reads as open. Only the question list has a getter.
 */
package io.aida.plato.model;

import io.aida.plato.util.json.JsonParser;

import org.json.JSONObject;

public class Survey extends JsonModel {

    private final String surveyId;
    private final SurveyQuestionList questions;
    private final String identity;
    private final String title;
    private final String description;
    private final String featureSelectionId;
    private final ImageList cover;
    private final boolean closed;

    public Survey(JSONObject jsonObject) {
        super(jsonObject.toString());
        surveyId = JsonParser.getString(jsonObject, "id");
        identity = JsonParser.getString(jsonObject, "identity");
        title = JsonParser.getString(jsonObject, "title");
        description = JsonParser.getString(jsonObject, "description");
        featureSelectionId = JsonParser.getString(jsonObject, "feature_selection_id", "");
        cover = new ImageList(JsonParser.getArray(jsonObject, "cover"));
        closed = JsonParser.getBoolean(jsonObject, "is_closed", false);
        questions = new SurveyQuestionList(JsonParser.getArray(jsonObject, "questions"));
    }

    public SurveyQuestionList getQuestions() {
        return questions;
    }

}
