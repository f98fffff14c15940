/*
 * A sorted collection of Comment objects; the copying and JSON constructors call Collections.sort
 * after filling, which orders comments newest first through Comment.compareTo.
 */
package io.aida.plato.model;

import java.util.Collection;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.components.feed.SortedCollection;
import io.aida.plato.util.json.JsonParser;

public class CommentList extends SortedCollection<Comment> {

    public CommentList() {
    }

    @Override
    public SortedCollection<Comment> createEmpty() {
        // Returns a sorted copy of this list's comments through the copying constructor.
        return new CommentList(this);
    }

    public CommentList(Collection<? extends Comment> collection) {
        super(collection);
        Collections.sort(this);
    }

    public CommentList(JSONArray jsonArray) {
        for(int i=0, n=jsonArray.length(); i<n; i++) {
            JSONObject jsonObject = JsonParser.getObject(jsonArray, i);
            add(new Comment(jsonObject));
        }
        Collections.sort(this);
    }

}
