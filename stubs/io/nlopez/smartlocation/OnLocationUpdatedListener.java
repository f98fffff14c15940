/*
 * Stand-in for smart-location-lib's OnLocationUpdatedListener (io.nlopez.smartlocation, not served).
 */
package io.nlopez.smartlocation;

import android.location.Location;

public interface OnLocationUpdatedListener {

    void onLocationUpdated(Location location);
}
