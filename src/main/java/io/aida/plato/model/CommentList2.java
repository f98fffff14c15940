/*
 * Holds comments sorted ascending by time. Each constructor that fills the list sorts it
 * afterwards with Collections.sort, which uses Comment2.compareTo.
 */
package io.aida.plato.model;

import io.aida.plato.components.feed.SortedCollection;
import io.aida.plato.util.json.JsonParser;

import java.util.Collection;
import java.util.Collections;

import org.json.JSONArray;

public class CommentList2 extends SortedCollection<Comment2> {

    public CommentList2() {
        super();
    }

    @Override
    public SortedCollection<Comment2> createEmpty() {
        return new CommentList2(this);
    }

    public CommentList2(Collection<? extends Comment2> collection) {
        super(collection);
        // Sorting after the copy restores time order whatever order the source collection had.
        Collections.sort(this);
    }

    public CommentList2(JSONArray jArr) {
        // Comments are appended in array order and only put in time order by the sort below.
        for (int i = 0; i < jArr.length(); i++) {
            this.add(new Comment2(JsonParser.getObject(jArr, i)));
        }
        Collections.sort(this);
    }

}
