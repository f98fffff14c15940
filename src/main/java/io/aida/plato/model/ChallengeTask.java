/*
 * Models one task in a challenge: title, points, position, a type code, check-in settings, and a
 * nested puzzle, question bank and optional location parsed from JSON. The type code drives the
 * is...Type predicates. calculateScore checks a TaskSubmission's answers against the question
 * bank's questions to scale the points. Position serves as the task's rank.
 */
package io.aida.plato.model;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public class ChallengeTask extends RankedItem<ChallengeTask> {

    private final String id;
    private final String title;
    private final String description;
    private final int points;
    private final int position;
    private final int challengeType;
    private final int checkinRadius;
    private final String qrCodeText;
    private final Location2 location;
    private final Puzzle puzzle;
    private final Survey questionBank;

    public ChallengeTask(JSONObject jsonObj) {
        super(jsonObj.toString());

        id = JsonParser.getString(jsonObj, "id");
        title = JsonParser.getString(jsonObj, "title");
        points = JsonParser.getInt(jsonObj, "points", 0);

        description = JsonParser.getString(jsonObj, "description");
        position = JsonParser.getInt(jsonObj, "position", 0);
        challengeType = JsonParser.getInt(jsonObj, "challenge_type", 0);
        checkinRadius = JsonParser.getInt(jsonObj, "checkin_radius", 10);
        qrCodeText = JsonParser.getString(jsonObj, "qr_code_text");
        // A missing puzzle or question_bank object still produces an instance built from an empty
        // JSON object, so puzzle and questionBank are never null.
        puzzle = new Puzzle(JsonParser.getObject(jsonObj, "puzzle", new JSONObject()));
        questionBank = new Survey(JsonParser.getObject(jsonObj, "question_bank", new JSONObject()));
        // Only location stays null when its key is absent, so callers of getLocation must check
        // for null.
        location = JsonParser.getObject(jsonObj, "location", (JSONObject) null) == null ? null : new Location2(JsonParser.getObject(jsonObj, "location", (JSONObject) null));

    }

    public Puzzle getPuzzle() {
        return puzzle;
    }

    public int getCheckinRadius() {
        return checkinRadius;
    }

    // Full points unless the task has questions; then scaled by the share of matching answers
    public int calculateScore(TaskSubmission submission) {

        // Only type 2 goes on to the scaling below; every other type returns the full points.
        if (!isCheckinType())
            return points;

        int matches = 0;

        SurveyQuestionList surveyQuestionList = getQuestions();
        for(SurveyQuestion surveyQuestion : surveyQuestionList) {
            // For an unanswered question, getAnswerFor gives an empty answer object rather than
            // null.
            QuestionAnswer questionAnswer = submission.getAnswerFor(surveyQuestion.getId());
            if (surveyQuestion.matches(questionAnswer))
                matches++;
        }

        // Scales points by matched questions over all questions: 10 points with 2 of 3 matches
        // gives 10*2/3 = 6.67, rounded to 7. With no questions the ratio is 0/0, which is NaN, and
        // Math.round turns that into 0.
        return (int) Math.round(new Double(points) * (new Double(matches) / new Double(surveyQuestionList.size())));

    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public Location2 getLocation() {
        return location;
    }

    public String getQrCodeText() {
        return qrCodeText;
    }

    @Override
    public int getRank() {
        return position;
    }

    public boolean isCheckinType() {
        return challengeType == 2;
    }

    public int getQuestionCount() {
        return questionBank.getQuestions().size();
    }

    public SurveyQuestionList getQuestions() {
        return questionBank.getQuestions();
    }

    public boolean isPhotoType() {
        return challengeType == 3;
    }

    public boolean isSimpleType() {
        return challengeType == 0;
    }

    public boolean isQuizType() {
        return challengeType == 1;
    }

    public boolean isSurveyType() {
        return challengeType == 4;
    }

    public boolean hasPoints() {
        return points != 0;
    }

}
