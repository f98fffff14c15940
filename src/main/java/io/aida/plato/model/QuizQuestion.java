/*
 * Parses a quiz question with its options and maps a chosen option id to points. Its position
 * serves as its rank, both for sorting and for equality.
 */
package io.aida.plato.model;

import io.aida.plato.util.json.JsonParser;

import org.json.JSONObject;

public class QuizQuestion extends RankedItem<QuizQuestion> {

    private QuizOptionList options;
    private final String question;
    private final String id;
    private final String imageUrl;
    private int position;

    public QuizQuestion(JSONObject jsonObject) {
        super(jsonObject.toString());
        id = JsonParser.getString(jsonObject, "id");
        question = JsonParser.getString(jsonObject, "question");
        position = JsonParser.getInt(jsonObject, "position", 0);
        imageUrl = JsonParser.getString(jsonObject, "question_image_url", "");
        options = new QuizOptionList(JsonParser.getArray(jsonObject, "quiz_options"));
    }

    public String getId() {
        return id;
    }

    public QuizOptionList getOptions() {
        return options;
    }

    public String getQuestion() {
        return question;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Equal ranks mean equal questions, so two distinct questions at the same position compare
     * equal.
     */
    @Override
    public boolean equals(Object o) {
        if(o instanceof QuizQuestion) {
            return compareRank((QuizQuestion)o)==0;
        } else {
            return false;
        }
    }

    @Override
    public int getRank() {
        return position;
    }

    /**
     * Returns the points of the first option whose id equals answerId, or 0 when none matches.
     * Example: with options a=3 and b=1, answer "b" gives 1.
     */
    public int getScore(String answerId) {
        for(QuizOption o : options) {
            if(o.getId().equals(answerId)) {
                return o.getPoints();
            }
        }
        return 0;
    }
}
