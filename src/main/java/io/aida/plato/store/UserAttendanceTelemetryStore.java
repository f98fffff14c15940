/*
 * Keeps attendance telemetry per user and feature under an entity name passed through
 * definition.prefixedId. Each stored JSON object is parsed into a DataRecord and returned as a
 * TrackedItem.
 */
package io.aida.plato.store;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.DataRecord;
import io.aida.plato.model.TrackedItem;
import io.aida.plato.repository.FeatureUserItemRepository;
import io.aida.plato.util.json.JsonParser;

public class UserAttendanceTelemetryStore extends FeatureUserItemRepository {
    public UserAttendanceTelemetryStore(Context context, OrganisationLevel orgLevel, String userId, String featureId) {
        super(context, orgLevel, userId, featureId);
    }

    @Override
    protected TrackedItem parseEntity(String json) {
        return existsItem(json);
    }

    @Override
    protected String getEntityName() {
        return this.definition.prefixedId("user_attendance_telemetries");
    }

    protected DataRecord existsItem(String json) {
        // A null string gives null, not an empty record, so callers must check the result.
        if (json == null) {
            return null;
        } else {
            return new DataRecord(JsonParser.parse(json));
        }
    }
}
