/*
 * One survey read from JSON, holding display text, cover images, flags, a time and a nested Survey
 * read from "question_bank" that supplies the questions. A user's SurveyResponse decides whether
 * the survey can still be answered. Surveys compare by time with the newest first, match a search
 * on the title, and gather every non-empty audio URL from the questions plus the starting and
 * ending audio.
 */
package io.aida.plato.model;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import io.aida.plato.util.StringUtils;
import io.aida.plato.util.collections.Filters;
import io.aida.plato.util.collections.Mapper;
import io.aida.plato.util.collections.Predicate;
import io.aida.plato.util.json.JsonParser;

public class Survey2 extends JsonModel implements Searchable, Comparable {
    private final String identity;
    private final String title;
    private final String description;
    private final String featureSelectionId;
    private final ImageList cover;
    private final boolean closed;
    private final Survey questionBank;
    private final Date time;
    private final boolean canAnswerAgain;
    private final Boolean autoRotate;
    private final Boolean allowAnonymous;
    private final String summary;
    private final String longDescription;
    private final String startingAudioUrl;
    private final String endingTitle;
    private final String endingDescription;
    private final String endingAudioUrl;

    public Survey2(JSONObject json) {
        super(json.toString());
        this.identity = JsonParser.getString(json, "identity");
        this.title = JsonParser.getString(json, "title");
        this.description = JsonParser.getString(json, "description");
        this.featureSelectionId = JsonParser.getString(json, "feature_selection_id", "");
        this.cover = new ImageList(JsonParser.getArray(json, "cover"));
        this.closed = JsonParser.getBoolean(json, "is_closed", false);
        // When "question_bank" is missing, the Survey is built from an empty object, so
        // questionBank is never null and getQuestions always has something to ask.
        this.questionBank = new Survey(JsonParser.getObject(json, "question_bank", new JSONObject()));
        this.time = JsonParser.getDate(json, "time");
        this.canAnswerAgain = JsonParser.getBoolean(json, "can_answer_again", false);
        // JsonParser returns primitive booleans here, and they are boxed into the Boolean fields,
        // defaulting to false.
        this.autoRotate = JsonParser.getBoolean(json, "auto_rotate", false);
        this.allowAnonymous = JsonParser.getBoolean(json, "allow_anonymous", false);
        this.summary = JsonParser.getString(json, "description");
        this.longDescription = JsonParser.getString(json, "description");
        this.startingAudioUrl = JsonParser.getString(json, "starting_audio_url");
        this.endingTitle = JsonParser.getString(json, "ending_title");
        this.endingDescription = JsonParser.getString(json, "ending_description");
        this.endingAudioUrl = JsonParser.getString(json, "ending_audio_url");
    }

    public String getTitle() {
        return this.title;
    }

    /**
     * A closed survey is blocked for everyone. Otherwise it is blocked only when answering again
     * is not allowed and the given response exists and is complete. For example, with
     * canAnswerAgain false, a complete response blocks the survey, while a null or incomplete
     * response does not.
     */
    public boolean isBlockedFor(SurveyResponse response) {
        return isClosed() || (!canAnswerAgain && response != null && response.isComplete());
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * The exact opposite of isBlockedFor, so the two always disagree for the same response.
     */
    public boolean isAvailableFor(SurveyResponse response) {
        return !isBlockedFor(response);
    }

    public String getIdentity() {
        return identity;
    }

    public SurveyQuestionList getQuestions() {
        return questionBank.getQuestions();
    }

    public Date getTime() {
        return time;
    }

    /**
     * Counts the nested question bank's questions again on each call.
     */
    public int getQuestionCount() {
        return getQuestions().size();
    }

    /**
     * Only an object of exactly the Survey2 class is accepted; a subclass or any other type throws
     * a RuntimeException. A later time returns -1, so an ascending sort puts the newest survey
     * first. For example, if this survey is at 10:00 and the other at 09:00, before() is false and
     * the result is -1.
     */
    @Override
    public int compareTo(Object another) {
        if (!another.getClass().equals(Survey2.class)) {
            throw new RuntimeException("Incompatible comparison");
        }
        Survey2 anotherActivity = (Survey2) another;
        return getTime().equals(anotherActivity.getTime()) ? 0 : (getTime().before(anotherActivity.getTime()) ? 1 : -1);
    }

    /**
     * An empty search, as StringUtils.isEmpty judges it, matches every survey. Otherwise the title
     * must contain the search text, ignoring case.
     */
    @Override
    public boolean matches(String search) {
        return StringUtils.isEmpty(search) || getTitle().toLowerCase().contains(search.toLowerCase());
    }

    public Boolean getAutoRotate() {
        return autoRotate;
    }

    public Boolean getAllowAnonymous() {
        return allowAnonymous;
    }

    /**
     * Maps each question to its audio URL in question order, adds the starting and ending URLs at
     * the end, then filters out the empty ones. For example, three questions where only the second
     * has audio, with a starting URL but no ending URL, give a list of two: the second question's
     * URL, then the starting URL.
     */
    public List<String> getAudioUrls() {
        List<String> questionAudioUrls = Filters.map(questionBank.getQuestions(), new Mapper<SurveyQuestion, String>() {
            @Override
            public String map(SurveyQuestion item) {
                return item.getAudioUrl();
            }
        });

        // The start and end URLs go after the question URLs, so they can be empty here and still
        // be dropped by the filter below.
        questionAudioUrls.add(startingAudioUrl);
        questionAudioUrls.add(endingAudioUrl);

        return Filters.filter(questionAudioUrls, new Predicate<String>() {
            @Override
            public boolean test(String item) {
                return StringUtils.isNotEmpty(item);
            }
        });

    }
}
