/*
 * Holds one assessment read from JSON, including its question bank, closing and display flags and
 * a timestamp, and scores an attempt against that bank. score walks the questions, fetches the
 * attempt's answer for each one and adds points according to the question type. compareTo orders
 * assessments newest first by time. getQuestionCount caps the bank size by maxQuestions.
 */
package io.aida.plato.model;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public class Assessment extends JsonModel implements Comparable {

    private final String identity, title, description, featureSelectionId;
    private final ImageList cover;
    private final int maxQuestions;
    private final boolean jumbleQuestions, closed;
    private final Boolean canViewAfterClosed, showCorrectAnswers;
    private final Survey questionBank;
    private final Date time;

    public Assessment(JSONObject data) {
        super(data.toString());

        identity = JsonParser.getString(data,"identity");
        title = JsonParser.getString(data,"title");
        description = JsonParser.getString(data,"description");
        featureSelectionId = JsonParser.getString(data, "feature_selection_id", "");
        cover = new ImageList(JsonParser.getArray(data, "cover"));
        // -1 means there is no limit on the number of questions; see getQuestionCount.
        maxQuestions = JsonParser.getInt(data,"max_questions",-1);
        jumbleQuestions = JsonParser.getBoolean(data,"jumble_questions",false);
        closed = JsonParser.getBoolean(data, "is_closed",false);
        canViewAfterClosed = JsonParser.getBoolean(data,"can_view_after_closed",false);
        showCorrectAnswers = JsonParser.getBoolean(data,"show_correct_answers",false);
        questionBank = new Survey(JsonParser.getObject(data, "question_bank", new JSONObject()));
        time = JsonParser.getDate(data,"time");
    }

    /**
     * Sums points over the questions in the bank. A question with no stored answer still gets an
     * Answer built from an empty object, so no lookup returns null.
     */
    public int score(AssessmentAttempt attempt) {

        int score = 0;
        int sum = 0;

        for(SurveyQuestion surveyQuestion : questionBank.getQuestions()) {

            Answer ans = attempt.getAnswer(surveyQuestion.getId());
            List<String> optionIds = ans.getOptions();
            String answerText = ans.getAnswerText();

            SurveyOptionList options =  surveyQuestion.getOptions();

            // Multiple choice: the answer text is compared with each option's label. The points of
            // the last matching option are added, and no match adds 0.
            if(surveyQuestion.isMultipleChoice()) {

                sum = 0;
                for(SurveyOption option : options){
                    if(answerText != null && answerText.equals(option.getOption())){
                        sum = option.getPoints();
                    }
                }
                score+=sum;

            } else if(surveyQuestion.isTextQuestion() || surveyQuestion.isRatingQuestion()) {

                // Text and rating questions: each selected option id is scored by the question and
                // the results are added together.
                for(String id : optionIds) {
                    score += surveyQuestion.getScore(id);
                }

            } else if(surveyQuestion.isSingleChoice()) {

                // Single choice earns one point only when every option marked correct is among the
                // selected ids, and extra selections do not cost the point. For example, with
                // correct {a}, selecting {a,b} scores 1 and selecting {b} scores 0.
                boolean isCorrect = true;

                for(SurveyOption option : options) {

                    if(!optionIds.contains(option.getId()) && option.isCorrectAnswer()) {
                        isCorrect = false;
                    }
                }

                if(isCorrect) {
                    score++;
                }
            }

        }

        return score;
    }

    public String getTitle() {
        return title;
    }

    public boolean isClosed(){
        return closed;
    }

    public String getIdentity() {
        return identity;
    }

    public SurveyQuestionList getQuestionBank() {
        return questionBank.getQuestions();
    }

    public Date getTime() {
        return time;
    }

    @Override
    public int compareTo(Object o) {

        // Only exact Assessment instances compare; subclasses also throw.
        if ( !o.getClass().equals(Assessment.class) ) {
            throw new RuntimeException("Incompatible comparison");
        }

        Assessment other = (Assessment) o;

        if ( getTime().equals(other.getTime()) ) return 0;

        // An earlier time returns 1, so sorting puts the latest assessment first.
        return getTime().before(other.getTime()) ? 1 : -1;
    }

    public boolean allowsAttempt(AssessmentAttempt attempt) {
        return false;
    }

    public int getMaxQuestions() {
        return maxQuestions;
    }
    public Boolean canViewAfterClosed(){ return canViewAfterClosed; }
    public Boolean showCorrectAnswers() { return showCorrectAnswers; }
    public boolean isJumbled() { return jumbleQuestions; }
    public int getQuestionCount() {
        // For example, maxQuestions 5 with 8 questions gives 5; -1 or 10 with 8 questions gives 8.
        return getMaxQuestions() == -1 || getMaxQuestions() > getQuestionBank().size() ? getQuestionBank().size() : getMaxQuestions();
    }

    /**
     * An assessment is viewable while open, or after closing when can_view_after_closed is set.
     */
    public boolean canView() { return !isClosed() || canViewAfterClosed(); }

}
