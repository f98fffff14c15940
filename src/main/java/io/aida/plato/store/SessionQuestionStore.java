/*
 * Feature repository for "session_questions" that parses stored JSON arrays into a
 * TimelineQuestionList and writes an extra item_id column holding the id it was built with.
 */
package io.aida.plato.store;

import android.content.ContentValues;
import android.content.Context;

import org.json.JSONArray;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.TimelineQuestionList;
import io.aida.plato.repository.FeatureRepository;
import io.aida.plato.util.json.JsonParser;

public class SessionQuestionStore extends FeatureRepository<TimelineQuestionList> {

    /**
     * Set once by the constructor and written into each saved row by fillValues.
     */
    private String itemId;

    public SessionQuestionStore(Context context, String featureId, String itemId, OrganisationLevel organisation) {
        super(context, featureId, organisation);
        this.itemId = itemId;
    }

    @Override
    protected String getEntityName() {
        return "session_questions";
    }

    public TimelineQuestionList parseEntity(String json) {
        if(json == null) {
            return new TimelineQuestionList();
        }

        JSONArray jsonArray = JsonParser.parseArray(json);
        return new TimelineQuestionList(jsonArray);
    }


    @Override
    protected void fillValues(ContentValues contentValues) {
        super.fillValues(contentValues);
        // This is put after the inherited values, so this item_id replaces any item_id the parent
        // already set.
        contentValues.put("item_id", itemId);
    }
}
