/*
 * Stores one JSON array per user and feature in the organisation-prefixed "user_event_notes" table
 * and reads it back as EventNotes. Because parseEntity is declared to return ArrayList, EventNotes
 * must be an ArrayList type.
 */
package io.aida.plato.store;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.EventNotes;
import io.aida.plato.repository.FeatureUserItemListRepository;
import io.aida.plato.util.json.JsonParser;

import java.util.ArrayList;

public class UserEventNoteRepository extends FeatureUserItemListRepository {

    @Override
    protected String getEntityName() {
        return definition.prefixedId("user_event_notes");
    }

    @Override
    public ArrayList parseEntity(String value) {
        return parseEventNotes(value);
    }

    public UserEventNoteRepository(Context context, OrganisationLevel organisationLevel, String featureType, String userId) {
        super(context, organisationLevel, featureType, userId);
    }

    public EventNotes parseEventNotes(String response) {
        // A null value gives an empty EventNotes rather than null, so callers can iterate the
        // result without a null check.
        if (response == null) {
            return new EventNotes();
        }
        EventNotes eventNotes = new EventNotes(JsonParser.parseArray(response));
        return eventNotes;
    }

}
