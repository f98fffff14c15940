/*
 * Holds per-user, per-feature entries in the organisation-prefixed "user_event_ratings" table.
 * Each stored JSON object is parsed by existsItem into a Feedback, which parseEntity returns under
 * the TrackedItem type. Feedback must therefore be assignable to TrackedItem.
 */
package io.aida.plato.store;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.Feedback;
import io.aida.plato.model.TrackedItem;
import io.aida.plato.repository.FeatureUserItemRepository;
import io.aida.plato.util.json.JsonParser;

public class UserEventRatingRepository extends FeatureUserItemRepository {

    @Override
    protected String getEntityName() {
        return definition.prefixedId("user_event_ratings");
    }

    @Override
    public TrackedItem parseEntity(String value) {
        return existsItem(value);
    }

    public UserEventRatingRepository(Context context, OrganisationLevel organisationLevel, String featureType, String userId) {
        super(context, organisationLevel, featureType, userId);
    }

    public Feedback existsItem(String response) {
        // Null input returns null and no Feedback is created.
        if (response == null) {
            return null;
        }
        Feedback feedback = new Feedback(JsonParser.parse(response));
        return feedback;
    }

}
