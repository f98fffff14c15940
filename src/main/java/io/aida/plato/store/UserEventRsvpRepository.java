/*
 * Stores per-user, per-feature entries in the organisation-prefixed "user_event_rsvps" table.
 * parseEntity delegates to existsItem, which builds an Rsvp from each stored JSON object.
 * Returning it as TrackedItem requires Rsvp to be assignable to that type.
 */
package io.aida.plato.store;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.Rsvp;
import io.aida.plato.model.TrackedItem;
import io.aida.plato.repository.FeatureUserItemRepository;
import io.aida.plato.util.json.JsonParser;

public class UserEventRsvpRepository extends FeatureUserItemRepository {

    @Override
    protected String getEntityName() {
        return definition.prefixedId("user_event_rsvps");
    }

    @Override
    public TrackedItem parseEntity(String value) {
        return existsItem(value);
    }

    public UserEventRsvpRepository(Context context, OrganisationLevel organisationLevel, String featureType, String userId) {
        super(context, organisationLevel, featureType, userId);
    }

    public Rsvp existsItem(String response) {
        // A null value returns null instead of an empty Rsvp.
        if (response == null) {
            return null;
        }
        Rsvp rsvp = new Rsvp(JsonParser.parse(response));
        return rsvp;
    }

}
