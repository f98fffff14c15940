package io.aida.plato.model;

import java.util.Collection;
import java.util.Collections;

import org.json.JSONArray;

import io.aida.plato.components.feed.SortedCollection;
import io.aida.plato.util.json.JsonParser;

public class PollList extends SortedCollection<Poll> {

    public PollList() {

    }

    /**
     * Returns a sorted copy that holds the same polls.
     */
    @Override
    public SortedCollection<Poll> createEmpty() {
        return new PollList(this);
    }

    /**
     * Sorted on construction using Poll.compareTo, newest first.
     */
    public PollList(Collection<? extends Poll> c) {
        super(c);
        Collections.sort(this);
    }

    /**
     * Sorted after parsing, newest first, so the list order can differ from the array order.
     */
    public PollList(JSONArray jsonArray) {
        int pollCount = jsonArray.length();
        for (int i = 0; i < pollCount; i++)
            add(new Poll(JsonParser.getObject(jsonArray, i)));
        Collections.sort(this);
    }

    /**
     * Returns the first poll whose identity is equal, or null.
     */
    public Poll findPollByIdentity(String pollIdentity) {
        for (Poll poll : this) {
            if (poll.getIdentity().equals(pollIdentity)) {
                return poll;
            }
        }
        return null;
    }
}
