package io.aida.plato.model;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public class PollOption extends JsonModel {

    private final String option;
    private final String id;
    private final int votes;

    /**
     * votes defaults to 0 when missing, so summing a poll's total still works on partial data.
     */
    public PollOption(JSONObject jsonObj) {
        super(jsonObj.toString());
        option = JsonParser.getString(jsonObj, "option");
        id = JsonParser.getString(jsonObj, "id");
        votes = JsonParser.getInt(jsonObj, "votes", 0);
    }

    public int getVotes() {
        return votes;
    }

    public String getOption() {
        return option;
    }

    public String getId() {
        return id;
    }
}
