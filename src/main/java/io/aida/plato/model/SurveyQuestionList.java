/*
 * Builds SurveyQuestions from a JSON array, sorts them by rank, and offers lookups by question id.
 */
package io.aida.plato.model;

import io.aida.plato.util.json.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

public class SurveyQuestionList extends ArrayList<SurveyQuestion> {

    public SurveyQuestionList() {

    }

    public SurveyQuestionList(JSONArray jsonArray) {
        int l = jsonArray.length();
        for (int i = 0; i < l; i++) {
            add(new SurveyQuestion(JsonParser.getObject(jsonArray, i)));
        }
        Collections.sort(this);
    }

    public SurveyQuestion findById(String id) {
        for (SurveyQuestion q : this) {
            if(q.getId().equals(id)) {
                return q;
            }
        }
        return null;
    }

    /**
     * Returns the ids of the first count questions in sorted order; a count larger than the list
     * size throws IndexOutOfBoundsException.
     */
    public List<String> getFirstIds(int count) {
        List<String> result = new ArrayList<>();
        for(int i=0; i<count; i++) {
            result.add(get(i).getId());
        }
        return result;
    }

    /**
     * Returns 0 both for the first question and for an unknown id, so a miss reads as the first
     * position.
     */
    public int indexOfId(String id) {
        for(int i=0; i<this.size(); i++) {
            if(this.get(i).getId().equals(id)) return i;
        }
        return 0;
    }
}
