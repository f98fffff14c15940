/*
 * Queues attendance telemetry records in a UserAttendanceTelemetryStore keyed by the attendee
 * identity, and sends them through ItemRepository.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.AppPreferences;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.data.base.ItemRepository;
import io.aida.plato.model.DataRecord;
import io.aida.plato.store.UserAttendanceTelemetryStore;

public class AttendanceTelemetryRepository extends ItemRepository<DataRecord> {

    public AttendanceTelemetryRepository(Context context, String endpoint, OrganisationLevel config) {
        super(context, endpoint, config, new UserAttendanceTelemetryStore(context, config, AppPreferences.getAttendeeIdentity(context, config), endpoint));
    }

    /**
     * The id is ignored, so every record goes to the single attendance_telemetries URL under this
     * endpoint.
     */
    @Override
    public String buildPath(String id) {
        return config2.toJsonUrl(endpoint, "attendance_telemetries");
    }
}
