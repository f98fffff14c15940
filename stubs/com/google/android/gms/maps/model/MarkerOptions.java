/*
 * Stand-in for play-services-maps' MarkerOptions (com.google.android.gms:play-services-maps, not served): where a
 * marker goes.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    private LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }
}
