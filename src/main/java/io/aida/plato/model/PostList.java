package io.aida.plato.model;

import org.json.JSONArray;

import io.aida.plato.components.feed.SortedCollection;
import io.aida.plato.util.json.JsonParser;

/**
 * Builds a Post for each element of a JSON array, or starts empty; createEmpty yields a new
 * PostList containing all current posts.
 */
public class PostList extends SortedCollection<Post> {

    public PostList() {

    }

    @Override
    public SortedCollection<Post> createEmpty() {
        // The new list receives every post of this one through addAll.
        PostList list = new PostList();
        list.addAll(this);
        return list;
    }

    public PostList(JSONArray jsonArray) {
        int count = jsonArray.length();
        for (int i = 0; i < count; i++)
            add(new Post(JsonParser.getObject(jsonArray, i)));
    }

}
