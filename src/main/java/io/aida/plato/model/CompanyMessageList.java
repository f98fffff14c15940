/*
 * Holds company messages parsed from a JSON array. They are appended in array order, with no sort
 * step in these constructors.
 */
package io.aida.plato.model;

import io.aida.plato.components.feed.SortedCollection;
import io.aida.plato.util.json.JsonParser;

import org.json.JSONArray;

public class CompanyMessageList extends SortedCollection<CompanyMessage> {

    public CompanyMessageList() {
        super();
    }

    /**
     * Returns a new list holding the same message objects as this one.
     */
    @Override
    public SortedCollection<CompanyMessage> createEmpty() {
        CompanyMessageList answer = new CompanyMessageList();
        answer.addAll(this);
        return answer;
    }

    public CompanyMessageList(JSONArray jArr) {
        int size = jArr.length();
        for (int i = 0; i < size; i++) {
            this.add(new CompanyMessage(JsonParser.getObject(jArr, i)));
        }
    }

}
