/*
 * Parses a quiz with its cover images, questions and closed flag, and scores a user's recorded
 * answers. getScore walks every question, fetches the option ids stored under that question's id
 * in QuizAnswers, and adds the points of each matching option. getMaxScore adds the points of
 * every option of every question. As a FeedItem, the quiz reports its single time as the created,
 * updated and sort date, and ordering puts newer quizzes first.
 */
package io.aida.plato.model;

import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.util.json.JsonParser;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class Quiz extends JsonModel implements FeedItem {

    private final String id;
    private final String identity;
    private final String title;
    private final String description;
    private final String featureSelectionId;
    private final ImageList cover;
    private final boolean closed;
    private final QuizQuestionList questions;
    private final Date time;

    public Quiz(JSONObject jsonObject) {
        super(jsonObject.toString());
        id = JsonParser.getString(jsonObject, "id");
        identity = JsonParser.getString(jsonObject, "identity");
        title = JsonParser.getString(jsonObject, "title");
        description = JsonParser.getString(jsonObject, "description");
        featureSelectionId = JsonParser.getString(jsonObject, "feature_selection_id", "");
        cover = new ImageList(JsonParser.getArray(jsonObject, "cover"));
        closed = JsonParser.getBoolean(jsonObject, "is_closed", false);
        questions = new QuizQuestionList(JsonParser.getArray(jsonObject, "quiz_questions"));
        time = JsonParser.getDate(jsonObject, "time");
    }

    /**
     * Example: question q1 has options a=2 and b=0, so answers {"q1":["a","b"]} give 2+0=2. A
     * question with no entry adds nothing, and an id that matches no option adds 0.
     */
    public int getScore(QuizAnswers answers) {
        int score = 0;
        for(QuizQuestion question : questions) {
            JSONArray userAnswers = answers.getAnswersFor(question.getId());
            if(userAnswers!=null) {
                for (int i = 0; i < userAnswers.length(); i++) {
                    score += question.getScore(JsonParser.getString(userAnswers, i));
                }
            }
        }
        return score;
    }

    public String getTitle() {
        return title;
    }

    public ImageList getCover() {
        return cover;
    }

    public String getDescription() {
        return description;
    }

    public boolean isClosed() {
        return closed;
    }

    public String getFeatureSelectionId() {
        return featureSelectionId;
    }

    public String getIdentity() {
        return identity;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public Date getDate() {
        return time;
    }

    @Override
    public Date getUpdatedDate() {
        return getDate();
    }

    @Override
    public String getText() {
        return description;
    }

    /**
     * Newest first: an earlier date returns 1, so this quiz sorts after the other. Comparing with
     * anything that is not a FeedItem throws.
     */
    @Override
    public int compareTo(Object o) {
        if (o instanceof FeedItem) {
            FeedItem s = (FeedItem) o;
            if (this.getDate().equals(s.getDate())) {
                return 0;
            } else if (this.getDate().before(s.getDate())) {
                return 1;
            } else {
                return -1;
            }
        } else {
            throw new RuntimeException("Incompatible comparison");
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof FeedItem) {
            return compareTo(o) == 0;
        } else {
            return false;
        }
    }

    public QuizQuestionList getQuestionList() {
        return questions;
    }

    /**
     * Adds every option's points across all questions. Example: one question with options worth 2
     * and 1 gives 3.
     */
    public int getMaxScore() {
        int max = 0;
        for (QuizQuestion q : questions) {
            for (QuizOption o : q.getOptions()) {
                max += o.getPoints();
            }
        }
        return max;
    }

    @Override
    public String getName() {
        return "Quiz";
    }

    @Override
    public String getLocation() {
        return "Quiz";
    }

    @Override
    public int getStatus() {
        // Returns a drawable resource id that serves as this item's status icon.
        return R.drawable.quiz;
    }

    @Override
    public String getImageUrl() {
        return null;
    }

    @Override
    public Date getCreatedAt() {
        return getDate();
    }

    @Override
    public String getSourceImageUrl() {
        return null;
    }
}
