/*
 * Stores calendar sessions for one feature and organisation level, turning saved JSON array text
 * into a SessionList through the parse hook that the repository base class declares.
 */
package io.aida.plato.store;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.SessionList;
import io.aida.plato.repository.FeatureRepository;
import io.aida.plato.util.json.JsonParser;

public class EventCalendarStore extends FeatureRepository {

    public EventCalendarStore(Context context, String featureId, OrganisationLevel orgLevel) {
        super(context, featureId, orgLevel);
    }

    @Override
    protected String getEntityName() {
        return "event_calendars";
    }

    public SessionList fromJson(String json) {
        // A null string gives an empty SessionList, so callers never get null back.
        if (json == null) {
            return new SessionList();
        } else {
            return new SessionList(JsonParser.parseArray(json));
        }
    }

    @Override
    public Object parseEntity(String json) {
        return fromJson(json);
    }
}
