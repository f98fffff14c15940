package io.aida.plato.model;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

/**
 * A tracked vote whose key is the poll identity; the chosen option id is held separately.
 */
public class PollVote extends TrackedItem {

    private final String pollOptionId;
    private final String pollIdentity;

    public PollVote(JSONObject jsonObj) {
        super(jsonObj.toString());
        pollOptionId = JsonParser.getString(jsonObj, "poll_option_id");
        pollIdentity = JsonParser.getString(jsonObj, "poll_identity");
    }

    public String getPollOptionId() {
        return pollOptionId;
    }

    @Override
    public String getKey() {
        return pollIdentity;
    }
}
