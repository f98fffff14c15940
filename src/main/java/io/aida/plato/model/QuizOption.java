/*
 * Parses one answer option of a quiz question. User answers refer to it by id, and Quiz scoring
 * adds up its points, which default to 0. The correct flag and position are parsed but have no
 * getter.
 */
package io.aida.plato.model;

import io.aida.plato.util.json.JsonParser;

import org.json.JSONObject;

public class QuizOption extends JsonModel {

    private final String option;
    private final boolean correct;
    private final int points;
    private final int position;
    private final String id;

    public QuizOption(JSONObject jsonObject) {
        super(jsonObject.toString());
        option = JsonParser.getString(jsonObject, "option");
        correct = JsonParser.getBoolean(jsonObject, "is_correct_answer", false);
        points = JsonParser.getInt(jsonObject, "points", 0);
        position = JsonParser.getInt(jsonObject, "position", 0);
        id = JsonParser.getString(jsonObject, "id");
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
