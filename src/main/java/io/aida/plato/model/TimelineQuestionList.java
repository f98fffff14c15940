/*
 * Builds TimelineQuestions from a JSON array and sorts them newest first through
 * TimelineQuestion's compareTo; the no-argument constructor gives an empty list.
 */
package io.aida.plato.model;

import io.aida.plato.util.json.JsonParser;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;

public class TimelineQuestionList extends ArrayList<TimelineQuestion> {

    public TimelineQuestionList() {
        super();
    }

    public TimelineQuestionList(JSONArray jsonArray) {
        for(int i=0, l=jsonArray.length(); i<l; i++) {
            add(new TimelineQuestion(JsonParser.getObject(jsonArray, i)));
        }
        Collections.sort(this);
    }
}
