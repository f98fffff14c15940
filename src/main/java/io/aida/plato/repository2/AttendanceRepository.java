/*
 * Queues route visits as attendance records in a UserAttendanceRepository keyed by the attendee
 * identity, and sends them through ItemRepository.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.AppPreferences;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.data.base.ItemRepository;
import io.aida.plato.model.RouteVisit;
import io.aida.plato.store.UserAttendanceRepository;

public class AttendanceRepository extends ItemRepository<RouteVisit> {

    public AttendanceRepository(Context context, String endpoint, OrganisationLevel config) {
        super(context, endpoint, config, new UserAttendanceRepository(context, config, AppPreferences.getAttendeeIdentity(context, config), endpoint));
    }

    @Override
    public String buildPath(String id) {
        return config2.toJsonUrl(endpoint, "attendances");
    }
}
