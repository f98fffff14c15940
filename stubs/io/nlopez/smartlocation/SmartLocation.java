/*
 * Stand-in for smart-location-lib's SmartLocation (io.nlopez.smartlocation, not served): the entry point to the
 * device's location state, read through the platform's LocationManager.
 */
package io.nlopez.smartlocation;

import android.content.Context;

import io.nlopez.smartlocation.location.utils.LocationState;

public class SmartLocation {

    private final Context context;

    private SmartLocation(Context context) {
        this.context = context;
    }

    public static SmartLocation with(Context context) {
        return new SmartLocation(context.getApplicationContext());
    }

    public LocationControl location() {
        return new LocationControl();
    }

    public class LocationControl {

        public LocationState state() {
            return new LocationState(context);
        }
    }
}
