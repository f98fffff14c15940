package io.aida.plato.model;

import java.util.ArrayList;

import org.json.JSONArray;

import io.aida.plato.util.json.JsonParser;

public class PollOptionList extends ArrayList<PollOption> {

    public PollOptionList() {

    }

    /**
     * Options keep the order of the JSON array.
     */
    public PollOptionList(JSONArray jsonArray) {
        int optionCount = jsonArray.length();
        for (int i = 0; i < optionCount; i++)
            add(new PollOption(JsonParser.getObject(jsonArray, i)));
    }

    /**
     * A linear search by id. It returns null when no option matches, and callers must handle that.
     */
    public PollOption findOption(String optionId) {
        for (PollOption option : this) {
            if (option.getId().equals(optionId)) {
                return option;
            }
        }
        return null;
    }
}
