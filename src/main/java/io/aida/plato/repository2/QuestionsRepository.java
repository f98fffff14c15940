/*
 * Serves the questions for one event calendar entry: remote requests go to that entry's questions
 * path, and the local copy lives in a store whose entity name is set here.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.store.SessionQuestionStore;

/**
 * Questions of an event of an event calendar, kept in their own table
 */

public class QuestionsRepository extends SessionQuestionRepository {
    private final String eventId;

    public QuestionsRepository(Context context, String endpoint, String eventId, OrganisationLevel configuration) {
        super(context, endpoint, eventId, configuration);
        this.eventId = eventId;
        // This assignment comes after super(), so it replaces whatever the superclass constructor
        // left in cache.
        cache = new SessionQuestionStore(context, endpoint, eventId, configuration) {
            @Override
            protected String getEntityName() {
                return "event_questions";
            }
        };
    }

    @Override
    protected String getPath() {
        // For eventId "7" the path is "event_calendars/7/questions".
        return "event_calendars/" + eventId + "/questions";
    }
}
