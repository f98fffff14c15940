/*
 * Stores per-user, per-feature entries in the organisation-prefixed "user_presentation_schedules"
 * table. parseEntity delegates to existsItem, which parses each stored JSON object into a
 * ScheduledFeature. Returning it as TrackedItem requires ScheduledFeature to be assignable to that
 * type.
 */
package io.aida.plato.store;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.ScheduledFeature;
import io.aida.plato.model.TrackedItem;
import io.aida.plato.repository.FeatureUserItemRepository;
import io.aida.plato.util.json.JsonParser;

public class UserPresentationScheduleRepository extends FeatureUserItemRepository {

    @Override
    protected String getEntityName() {
        return definition.prefixedId("user_presentation_schedules");
    }

    @Override
    public TrackedItem parseEntity(String value) {
        return existsItem(value);
    }

    public UserPresentationScheduleRepository(Context context, OrganisationLevel organisationLevel, String featureType, String userId) {
        super(context, organisationLevel, featureType, userId);
    }

    public ScheduledFeature existsItem(String response) {
        // A null value returns null; only non-null text becomes a ScheduledFeature.
        if (response == null) {
            return null;
        }
        ScheduledFeature schedule = new ScheduledFeature(JsonParser.parse(response));
        return schedule;
    }

}
