/*
 * Loads the event calendar sessions as a SessionList and pairs the remote path with an
 * EventCalendarStore for local storage.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.data.base.BaseRepository;
import io.aida.plato.model.SessionList;
import io.aida.plato.store.EventCalendarStore;

public class EventCalendarRepository extends BaseRepository<SessionList> {
    public EventCalendarRepository(Context context, String endpoint, OrganisationLevel config) {
        super(context, endpoint, config, new EventCalendarStore(context, endpoint, config));
    }

    @Override
    protected String getPath() {
        // The relative path the base repository is given for this resource.
        return "event_calendars";
    }
}
