package io.aida.plato.activities.workforce

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.d_2

class LocationMapCallback (private val latitude: Double?, private val longitude : Double?) : OnMapReadyCallback {

    override fun onMapReady(map: GoogleMap) {
        map.a(CameraUpdateFactory.newLatLng(LatLng(latitude!!, longitude!!)))
        map.a(CameraUpdateFactory.a(16.0.toFloat()))
        map.uiSettings.a(false)

        val options = d_2()
        map.a(options.a(LatLng(latitude, longitude)))
    }

}
