/*
 * Centers the map on the given coordinates at a fixed zoom, turns off the map toolbar and places
 * one marker there; both coordinates must be non-null when the map becomes ready.
 */
package io.aida.plato.activities.marketplace

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

internal class MapReadyCallback(private val lat: Double?, private val lng: Double?) : OnMapReadyCallback {

    override fun onMapReady(googleMap: GoogleMap) {
        // The !! throws if either coordinate is null, so the null checks happen here; the later
        // LatLng call reuses the smart-cast values.
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(LatLng(lat!!, lng!!)))

        googleMap.moveCamera(CameraUpdateFactory.zoomTo(16f))
        val uiSettings = googleMap.uiSettings
        uiSettings.setMapToolbarEnabled(false)

        val options = MarkerOptions()
        val markerOptions = options.position(LatLng(lat, lng))
        googleMap.addMarker(markerOptions)
    }

}
