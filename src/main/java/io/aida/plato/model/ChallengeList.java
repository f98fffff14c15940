/*
 * A sorted collection of Challenge objects parsed one by one from a JSON array; its elements
 * compare newest first.
 */
package io.aida.plato.model;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.components.feed.SortedCollection;
import io.aida.plato.util.json.JsonParser;

public class ChallengeList extends SortedCollection<Challenge> {

    public ChallengeList() {
    }

    @Override
    public SortedCollection<Challenge> createEmpty() {
        // Builds a new list and copies every current challenge into it, so the result is empty
        // only when this list is.
        ChallengeList challengeList = new ChallengeList();
        challengeList.addAll(this);
        return challengeList;
    }

    public ChallengeList(JSONArray jsonArray) {
        for(int i=0, n=jsonArray.length(); i<n; i++) {
            JSONObject jsonObject = JsonParser.getObject(jsonArray, i);
            add(new Challenge(jsonObject));
        }
    }

}
