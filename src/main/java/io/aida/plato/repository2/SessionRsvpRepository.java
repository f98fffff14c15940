/*
 * Reads and keeps the attendee's RSVP for one session through ItemRepository, using a
 * UserSessionRsvpStore keyed by attendee identity and endpoint.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.AppPreferences;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.Rsvp2;
import io.aida.plato.data.base.ItemRepository;
import io.aida.plato.store.UserSessionRsvpStore;

public class SessionRsvpRepository extends ItemRepository<Rsvp2> {
    public SessionRsvpRepository(Context context, String endpoint, OrganisationLevel configuration) {
        super(context, endpoint, configuration, new UserSessionRsvpStore(context, configuration, AppPreferences.getAttendeeIdentity(context, configuration), endpoint));
    }

    @Override
    public String buildPath(String id) {
        // The path is built per session under the endpoint, so session id 8 gives
        // /sessions/8/rsvps.
        return config2.toJsonUrl(endpoint, String.format("/sessions/%s/rsvps", id));
    }
}
