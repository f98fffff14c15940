/*
 * Keeps per-user records in the organisation-prefixed "user_data_points" table, with no feature
 * type in the constructor. parseEntity sends each stored JSON object through existsItem to get an
 * AnalyticsEvent. Because the override returns TrackedItem, AnalyticsEvent must be assignable to
 * that type.
 */
package io.aida.plato.store;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.AnalyticsEvent;
import io.aida.plato.model.TrackedItem;
import io.aida.plato.repository.UserItemRepository;
import io.aida.plato.util.json.JsonParser;

public class UserDataPointRepository extends UserItemRepository {

    @Override
    protected String getEntityName() {
        return definition.prefixedId("user_data_points");
    }

    @Override
    public TrackedItem parseEntity(String value) {
        return existsItem(value);
    }

    public UserDataPointRepository(Context context, OrganisationLevel organisationLevel, String userId) {
        super(context, organisationLevel, userId);
    }

    public AnalyticsEvent existsItem(String response) {
        // Null input returns null rather than an empty AnalyticsEvent.
        if (response == null) {
            return null;
        }
        AnalyticsEvent record = new AnalyticsEvent(JsonParser.parse(response));
        return record;
    }

}
