/*
 * Persists a user's per-feature attendance records in a table named from "user_attendances" with
 * the organisation prefix. Each stored JSON object is parsed into a RouteVisit, which parseEntity
 * returns as a TrackedItem, so RouteVisit must be assignable to that type.
 */
package io.aida.plato.store;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.RouteVisit;
import io.aida.plato.model.TrackedItem;
import io.aida.plato.repository.FeatureUserItemRepository;
import io.aida.plato.util.json.JsonParser;

public class UserAttendanceRepository extends FeatureUserItemRepository {


    @Override
    protected TrackedItem parseEntity(String value) {
        return existsItem(value);
    }

    @Override
    protected String getEntityName() {
        return definition.prefixedId("user_attendances");
    }

    public UserAttendanceRepository(Context context, OrganisationLevel organisationLevel, String featureType, String userId) {
        super(context, organisationLevel, featureType, userId);
    }

    protected RouteVisit existsItem(String response) {
        // Null input returns null rather than an empty RouteVisit.
        if (response == null) {
            return null;
        }
        RouteVisit attendance = new RouteVisit(JsonParser.parse(response));
        return attendance;
    }

}
