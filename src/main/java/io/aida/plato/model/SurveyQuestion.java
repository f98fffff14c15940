/*
 * Parses a survey question with its options, media URLs and numeric question type. It serves three
 * needs: type checks, scoring a chosen option id, and deciding whether a QuestionAnswer is right.
 * Position is its rank for both sorting and equality. Matching uses option text for
 * multiple-choice questions and the set of correct option ids for every other type.
 */
package io.aida.plato.model;

import io.aida.plato.util.StringUtils;
import io.aida.plato.util.json.JsonParser;

import org.json.JSONObject;

public class SurveyQuestion extends RankedItem<SurveyQuestion> {

    private SurveyOptionList options;
    private final String question;
    private final String id;
    private final String imageUrl;
    private final String audioUrl;
    private int position;
    /**
     * The codes tested below are 0 for text (also the default), 1 for single choice, 2 for
     * multiple choice and 4 for rating.
     */
    private int questionType;

    public SurveyQuestion(JSONObject jsonObject) {
        super(jsonObject.toString());
        id = JsonParser.getString(jsonObject, "id");
        question = JsonParser.getString(jsonObject, "question");
        position = JsonParser.getInt(jsonObject, "position", 0);
        questionType = JsonParser.getInt(jsonObject, "question_type", 0);
        imageUrl = JsonParser.getString(jsonObject, "question_image_url", "");
        audioUrl = JsonParser.getString(jsonObject, "audio_url", "");
        options = new SurveyOptionList(JsonParser.getArray(jsonObject, "options"));
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    /**
     * Keeps everything from the last "survey_audio/" onward and turns slashes into underscores, so
     * "media/survey_audio/q1/clip.mp3" gives "survey_audio_q1_clip.mp3". Returns null when that
     * segment is absent.
     */
    public String getAudioFileName() {
        if(audioUrl!=null && audioUrl.lastIndexOf("survey_audio/") >= 0) {
            return audioUrl.substring(audioUrl.lastIndexOf("survey_audio/"), audioUrl.length()).replace('/', '_');
        }
        return null;
    }

    public String getId() {
        return id;
    }

    public SurveyOptionList getOptions() {
        return options;
    }

    public String getQuestion() {
        return question;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public boolean equals(Object o) {
        if(o instanceof SurveyQuestion) {
            return compareRank((SurveyQuestion)o)==0;
        } else {
            return false;
        }
    }

    @Override
    public int getRank() {
        return position;
    }

    /**
     * Returns the points of the first option whose id matches, or 0 when none does.
     */
    public int getScore(String answerId) {
        for(SurveyOption o : options) {
            if(o.getId().equals(answerId)) {
                return o.getPoints();
            }
        }
        return 0;
    }

    public boolean isTextQuestion() {
        return questionType == 0;
    }

    public boolean isSingleChoice() {
        return questionType == 1;
    }

    public boolean isRatingQuestion() {
        return questionType == 4;
    }

    public boolean isMultipleChoice() {
        return questionType == 2;
    }

    public boolean matches(QuestionAnswer answer) {
        // For multiple choice, the result is true when the answer text equals any non-empty option
        // text, ignoring case; for example, option "Blue" matches "blue".
        if(isMultipleChoice()) {
            for(SurveyOption o : options) {
                if(StringUtils.isNotEmpty(o.getOption())) {
                    if (o.getOption().toLowerCase().equals(answer.getAnswerText().toLowerCase())) {
                        return true;
                    }
                }
            }
            return false;
        } else {
            // For other types, every correct option must be among the chosen ids, and the count of
            // correct options must equal the selection size. With correct options {A, C}: the
            // selection {A, C} passes, {A} fails at C, and {A, C, D} fails because 2 != 3.
            int correctCount = 0;
            for (SurveyOption o : options) {
                if(o.isCorrectAnswer()  ) {
                    correctCount++;
                    if(!answer.getOptions().contains(o.getId())) {
                        return false;
                    }
                }
            }
            return correctCount == answer.getOptions().size();
        }
    }
}
