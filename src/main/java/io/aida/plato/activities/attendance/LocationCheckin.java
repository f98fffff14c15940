/*
 * Event pairing a route location with the device position where the user checked in to it;
 * AttendanceFragment.onEvent stores both in today's route checkins.
 */
package io.aida.plato.activities.attendance;

import android.location.Location;

import io.aida.plato.model.Location2;

public class LocationCheckin {
    public Location2 location;
    public Location deviceLocation;

    public LocationCheckin(Location2 location, Location deviceLocation) {
        this.location = location;
        this.deviceLocation = deviceLocation;
    }
}
