/*
 * A sorted collection of ChallengeTask items parsed from a JSON array; each task exposes its
 * position as its rank.
 */
package io.aida.plato.model;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.components.feed.SortedCollection;
import io.aida.plato.util.json.JsonParser;

public class ChallengeTaskList extends SortedCollection<ChallengeTask> {

    public ChallengeTaskList() {
    }

    @Override
    public SortedCollection<ChallengeTask> createEmpty() {
        // Copies all current tasks into a new list instead of returning an empty one.
        ChallengeTaskList challengeTaskList = new ChallengeTaskList();
        challengeTaskList.addAll(this);
        return challengeTaskList;
    }

    public ChallengeTaskList(JSONArray jsonArray) {
        for(int i=0, n=jsonArray.length(); i<n; i++) {
            JSONObject jsonObject = JsonParser.getObject(jsonArray, i);
            add(new ChallengeTask(jsonObject));
        }
    }

}
