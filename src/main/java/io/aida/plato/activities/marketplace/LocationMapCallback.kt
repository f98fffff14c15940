/*
 * Once the map is ready, centres the camera on one coordinate, zooms to level 16, hides the map
 * toolbar and places a single marker there; both coordinates must be non-null by then or the !!
 * throws.
 */
package io.aida.plato.activities.marketplace

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

internal class LocationMapCallback(private val latitude: Double?, private val longitude: Double?) : OnMapReadyCallback {
    override fun onMapReady(map: GoogleMap) {
        map.moveCamera(CameraUpdateFactory.newLatLng(LatLng(latitude!!, longitude!!)))
        map.moveCamera(CameraUpdateFactory.zoomTo(16f))
        val uiSettings = map.uiSettings
        uiSettings.setMapToolbarEnabled(false)

        val options = MarkerOptions()
        map.addMarker(options.position(LatLng(latitude, longitude)))
    }
}
