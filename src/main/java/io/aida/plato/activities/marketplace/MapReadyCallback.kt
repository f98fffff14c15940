package io.aida.plato.activities.marketplace

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.d_2

internal class MapReadyCallback(private val lat: Double?, private val lng: Double?) : OnMapReadyCallback {

    override fun onMapReady(googleMap: GoogleMap) {
        googleMap.a(CameraUpdateFactory.newLatLng(LatLng(lat!!, lng!!)))

        googleMap.a(CameraUpdateFactory.a(16f))
        val uiSettings = googleMap.uiSettings
        uiSettings.a(false)

        val options = d_2()
        val markerOptions = options.a(LatLng(lat, lng))
        googleMap.a(markerOptions)
    }

}
