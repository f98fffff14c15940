/*
 * Keeps quizzes in Quiz's own order, newest first. Both the copy constructor and the JSON
 * constructor sort after filling the list, and a lookup by identity is provided.
 */
package io.aida.plato.model;

import io.aida.plato.components.feed.SortedCollection;
import io.aida.plato.util.json.JsonParser;

import java.util.Collection;
import java.util.Collections;

import org.json.JSONArray;

public class QuizList extends SortedCollection<Quiz> {

    public QuizList() {

    }

    @Override
    public SortedCollection<Quiz> createEmpty() {
        return new QuizList(this);
    }

    public QuizList(Collection<? extends Quiz> quizzes) {
        super(quizzes);
        Collections.sort(this);
    }

    public QuizList(JSONArray jsonArray) {
        int l = jsonArray.length();
        for (int i = 0; i < l; i++) {
            add(new Quiz(JsonParser.getObject(jsonArray, i)));
        }
        Collections.sort(this);
    }

    /**
     * Does a linear scan and returns the first quiz whose identity equals the argument, or null
     * when none does.
     */
    public Quiz getByIdentity(String identity) {
        for (Quiz quiz : this) {
            if (quiz.getIdentity().equals(identity)) {
                return quiz;
            }
        }
        return null;
    }

}
