/*
 * Models a poll read from JSON: question, image, options with vote counts, closed flag, author and
 * time. A vote total is derived from the options when the object is built and again whenever
 * setOptions replaces them, and the percentage and leading-option checks both read that total. As
 * a FeedItem it orders newest first by time, and equality follows that same date comparison.
 * Title, description and created date route to the author, question and time.
 */
package io.aida.plato.model;

import io.aida.plato.util.StringUtils;

import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

import java.util.Date;

import org.json.JSONObject;

import io.aida.plato.util.collections.Reducer;
import io.aida.plato.util.collections.Filters;
import io.aida.plato.util.json.JsonParser;

public class Poll extends JsonModel implements Searchable, FeedItem {

    private final String id;
    private final String identity;
    private final String featureSelectionId;
    private final String question;
    private final String questionImageUrl;
    private final boolean closed;
    private final String notificationAuthor;
    private final Date time;
    /**
     * Sum of the options' votes; kept in step with options only by computeTotalVotes, so any
     * change to options must go through setOptions.
     */
    private int totalVotes;
    private PollOptionList options;

    public Poll(JSONObject jsonObj) {
        super(jsonObj.toString());
        id = JsonParser.getString(jsonObj, "id");
        identity = JsonParser.getString(jsonObj, "identity");
        featureSelectionId = JsonParser.getString(jsonObj, "feature_selection_id", "");
        question = JsonParser.getString(jsonObj, "question");
        questionImageUrl = JsonParser.getString(jsonObj, "question_image_url");
        options = new PollOptionList(JsonParser.getArray(jsonObj, "poll_options"));
        closed = JsonParser.getBoolean(jsonObj, "is_closed", false);
        notificationAuthor = JsonParser.getString(jsonObj, "notification_author", "");
        time = JsonParser.getDate(jsonObj, "time");
        // Must run after options is assigned, because the sum reads that list.
        computeTotalVotes();
    }

    public boolean isClosed() {
        return closed;
    }

    public String getFeatureSelectionId() {
        return featureSelectionId;
    }

    private void computeTotalVotes() {
        // Folds the options starting from 0; options with 3, 5 and 2 votes give 10.
        int i = Filters.reduce(options, new Reducer<PollOption, Integer>() {
            @Override
            public Integer reduce(PollOption pollOption, Integer prev) {
                return pollOption.getVotes() + prev;
            }
        }, 0);
        totalVotes = i;
    }

    public boolean hasVotes() {
        return totalVotes > 0;
    }

    /**
     * Returns the option's share of all votes as a percentage; with 3 of 10 votes it gives 30.0,
     * and with no votes it returns 0 without looking the option up. The id must belong to an
     * option, since findOption returns null otherwise.
     */
    public double getVotePercentage(String pollOptionId) {
        double p = 0;
        if (hasVotes()) {
            // The cast to double comes before the division, so 3 / 10 gives 0.3 instead of integer
            // 0.
            p = (double) options.findOption(pollOptionId).getVotes() / totalVotes;
            p *= 100;
        }

        return p;
    }

    @Override
    public String getId() {
        return id;
    }

    public void setOptions(PollOptionList options) {
        this.options = options;
        computeTotalVotes();
    }

    public PollOptionList getOptions() {
        return options;
    }

    public String getQuestion() {
        return question;
    }

    public String getIdentity() {
        return identity;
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
        return question;
    }

    @Override
    public String getLocation() {
        return notificationAuthor;
    }

    @Override
    public String getImageUrl() {
        return questionImageUrl;
    }

    public String getQuestionImageUrl() {
        return questionImageUrl;
    }

    @Override
    public int compareTo(Object o) {
        // Sorts newer items first: an earlier date returns 1, a later one -1, and equal dates 0.
        if (!(o instanceof FeedItem)) {throw new RuntimeException("Incompatible comparison");}
        FeedItem feedObject = (FeedItem)o;
        if (getDate().equals(feedObject.getDate())) {return 0;}
        else return (getDate().before(feedObject.getDate()) ? 1 : -1);
    }

    @Override
    public boolean equals(Object o) {
        // Any FeedItem with the same date counts as equal, whatever its type or id.
        if (!(o instanceof FeedItem)) {return false;}
        else return (compareTo(o) == 0);
    }

    public boolean isOfType(String type) {
        return type.equals("Poll");
    }

    /**
     * An option leads when no option has more votes, so ties give several leaders; options with 5,
     * 5 and 2 votes make both 5-vote options leading. With no votes at all nothing leads.
     */
    public boolean isLeading(PollOption option) {
        if (hasVotes()) {
            for (PollOption currentOption : options)
                if (currentOption.getVotes() > option.getVotes())
                    return false;
            return true;
        }
        else
            return false;
    }

    @Override
    public String getName() {
        return "Poll";
    }

    @Override
    public int getStatus() {
        // Returns an Android drawable resource id, not a status code.
        return R.drawable.polls;
    }

    @Override
    public boolean matches(String query) {
        // An empty query matches every poll; otherwise a case-insensitive substring test against
        // the question, and a null question never matches.
        return StringUtils.isEmpty(query) || (question != null && question.toLowerCase().contains(query.toLowerCase()));
    }

    @Override
    public String getTitle() {
        return getLocation();
    }

    @Override
    public String getDescription() {
        return getText();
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
