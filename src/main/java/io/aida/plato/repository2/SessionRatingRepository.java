/*
 * Reads and keeps the attendee's rating of one session through ItemRepository, using a
 * UserSessionRatingStore keyed by attendee identity and endpoint.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.AppPreferences;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.SessionRating;
import io.aida.plato.data.base.ItemRepository;
import io.aida.plato.store.UserSessionRatingStore;

/**
 * Repository to keep track of a user ratings for a particular session
 */

public class SessionRatingRepository extends ItemRepository<SessionRating> {
    public SessionRatingRepository(Context context, String endpoint, OrganisationLevel configuration) {
        super(context, endpoint, configuration, new UserSessionRatingStore(context, configuration, AppPreferences.getAttendeeIdentity(context, configuration), endpoint));
    }

    @Override
    public String buildPath(String id) {
        // The path is built per session under the endpoint, so session id abc gives
        // /sessions/abc/ratings.
        return config2.toJsonUrl(endpoint, String.format("/sessions/%s/ratings", id));
    }
}
