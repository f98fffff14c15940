/*
 * Stand-in for play-services-maps' OnMapReadyCallback (com.google.android.gms:play-services-maps, not served).
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
