/*
 * Carries one answer text for the question with the given id, posted through EventBus.
 */
package io.aida.plato.activities.surveys;

public class SurveyAnswerEvent {

    public String questionId;
    public String answer;

    public SurveyAnswerEvent(String questionId, String answer) {
        this.questionId = questionId;
        this.answer = answer;
    }
}
