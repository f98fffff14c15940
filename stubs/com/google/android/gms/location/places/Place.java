/*
 * Stand-in for play-services-places' Place (com.google.android.gms:play-services-places, not served): a place's
 * name, address and position.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {

    CharSequence getName();

    CharSequence getAddress();

    LatLng getLatLng();
}
