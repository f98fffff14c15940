/*
 * Stand-in for play-services-maps' CameraUpdate (com.google.android.gms:play-services-maps, not served): a move of
 * the camera to a target, a zoom level, or both.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    final LatLng target;
    final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
