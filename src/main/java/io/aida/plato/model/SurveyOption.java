/*
 * Parses one survey answer option: its text, image, points, correctness flag and id.
 * SurveyQuestion uses the id for scoring and for checking chosen ids. It uses the correctness flag
 * to decide whether a chosen set is right, and the text for multiple-choice matching. Points and
 * position default to 0.
 */
package io.aida.plato.model;

import io.aida.plato.util.json.JsonParser;

import org.json.JSONObject;

public class SurveyOption extends JsonModel {

    private final String option;
    private final boolean correctAnswer;
    private final int points;
    private final int position;
    private final String imageUrl;
    private final String id;

    public SurveyOption(JSONObject jsonObject) {
        super(jsonObject.toString());
        option = JsonParser.getString(jsonObject, "option");
        correctAnswer = JsonParser.getBoolean(jsonObject, "is_correct_answer", false);
        points = JsonParser.getInt(jsonObject, "points", 0);
        position = JsonParser.getInt(jsonObject, "position", 0);
        imageUrl = JsonParser.getString(jsonObject, "image_url");
        id = JsonParser.getString(jsonObject, "id");
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean isCorrectAnswer() {
        return correctAnswer;
    }

    public int getPoints() {
        return points;
    }

    public String getOption() {
        return option;
    }

    public String getId() {
        return id;
    }
}
