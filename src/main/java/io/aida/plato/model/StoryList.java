/*
 * Builds a SortedCollection of Story objects from a JSON array and supports lookup by identity.
 */
package io.aida.plato.model;

import io.aida.plato.components.feed.SortedCollection;
import io.aida.plato.util.json.JsonParser;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoryList extends SortedCollection<Story> {

    public StoryList() {

    }

    /**
     * The returned list is a new StoryList that already holds every story from this one, not an
     * empty list.
     */
    public SortedCollection<Story> createEmpty() {
        StoryList stories = new StoryList();
        stories.addAll(this);
        return stories;
    }

    public StoryList(JSONArray array) {
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = JsonParser.getObject(array, i);
            this.add(new Story(obj));
        }
    }

    /**
     * This returns the first story whose identity equals id, or null if none match. It calls
     * equals on each story's identity.
     */
    public Story findById(String id) {
        for (Story story : this) {
            if (story.getIdentity().equals(id)) {
                return story;
            }
        }
        return null;
    }

}
