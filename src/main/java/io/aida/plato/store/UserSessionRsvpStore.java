/*
 * Keeps session RSVPs per user and feature under an entity name passed through
 * definition.prefixedId. Each stored JSON object is parsed into an Rsvp2 and returned as a
 * TrackedItem.
 */
package io.aida.plato.store;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.Rsvp2;
import io.aida.plato.model.TrackedItem;
import io.aida.plato.repository.FeatureUserItemRepository;
import io.aida.plato.util.json.JsonParser;

public class UserSessionRsvpStore extends FeatureUserItemRepository {

    public UserSessionRsvpStore(Context context, OrganisationLevel orgLevel, String userId, String featureId) {
        super(context, orgLevel, userId, featureId);
    }

    @Override
    protected String getEntityName() {
        return this.definition.prefixedId("user_session_rsvps");
    }

    public Rsvp2 existsItem(String json) {
        // A null string gives null, not an empty RSVP, so callers must check the result.
        if (json == null) {
            return null;
        } else {
            return new Rsvp2(JsonParser.parse(json));
        }
    }

    @Override
    public TrackedItem parseEntity(String json) {
        return existsItem(json);
    }
}
