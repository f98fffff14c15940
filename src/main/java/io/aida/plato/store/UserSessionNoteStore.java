/*
 * Keeps session notes per user and feature under an entity name passed through
 * definition.prefixedId. Saved JSON array text becomes EventNotes, which parseEntity returns as an
 * ArrayList.
 */
package io.aida.plato.store;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.EventNotes;
import io.aida.plato.repository.FeatureUserItemListRepository;
import io.aida.plato.util.json.JsonParser;

import java.util.ArrayList;

public class UserSessionNoteStore extends FeatureUserItemListRepository {

    public UserSessionNoteStore(Context context, OrganisationLevel orgLevel, String userId, String featureId) {
        super(context, orgLevel, userId, featureId);
    }

    @Override
    protected String getEntityName() {
        return this.definition.prefixedId("user_session_notes");
    }

    public EventNotes fromJson(String json) {
        // A null string gives empty EventNotes, so callers never get null back.
        if (json == null) {
            return new EventNotes();
        } else {
            return new EventNotes(JsonParser.parseArray(json));
        }
    }

    @Override
    public ArrayList parseEntity(String json) {
        return fromJson(json);
    }
}
