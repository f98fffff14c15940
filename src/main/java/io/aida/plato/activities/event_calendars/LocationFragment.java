/*
 * Shows one location's name and address in a card with an embedded map. onCreate parses the
 * "location" JSON argument into a Location2, and setupViews finds the text views and puts a map
 * fragment into the map container. bindContent then fills them through bindLocation and hides the
 * progress indicator. A location with latitude and longitude gets a centred, zoomed map with a
 * marker, and a tap on the map opens directions. A named location without coordinates keeps its
 * text but loses the map area.
 */
package io.aida.plato.activities.event_calendars;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.model.Location2;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.util.json.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;

public class LocationFragment extends StarterFragment {

    private Location2 location;
    private TextView addressView;
    private SupportMapFragment mapFragment;
    private TextView nameView;

    private View mapContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // The "location" argument must hold JSON text; the parsed Location2 is kept for
        // bindLocation.
        location = new Location2(JsonParser.parse(args.getString("location")));
    }

    @Override
    public void setupViews() {
        nameView = (TextView) getView().findViewById(R.id.location_name);
        addressView = (TextView) getView().findViewById(R.id.location_address);
        mapContainer = getView().findViewById(R.id.map_container);
        try {
            FragmentManager childFragmentManager = getChildFragmentManager();
            // An existing map fragment under the child manager is reused, so a restored fragment
            // does not add a second map to the container.
            mapFragment = (SupportMapFragment) childFragmentManager.findFragmentById(R.id.map_container);
            if (mapFragment == null) {
                mapFragment = SupportMapFragment.newInstance();
                childFragmentManager.beginTransaction().replace(R.id.map_container, mapFragment).commit();
            }
        } catch (IllegalStateException e) {
            // An IllegalStateException from the lookup or the commit is logged rather than
            // rethrown, and setup carries on.
            Crashlytics.logException(e);
        }
    }

    @Override
    public void setupData() {

    }

    @Override
    public void refresh() {
        palette.applyCardAndTexts(getView(), Arrays.asList(nameView, addressView), new ArrayList<TextView>());
    }

    @Override
    protected void bindContent() {
        bindLocation();
        hideProgress();
    }

    @Override
    public void onProgressHidden() {

    }

    protected void bindLocation() {

        // Depends on setupViews having assigned the views and the map fragment, because every
        // branch dereferences them. A null location, or one that matches neither test, leaves the
        // views untouched.
        if (location != null &&
                (location.getLatitude() != null && location.getLongitude() != null) ) {
            final Double latitude = location.getLatitude();
            final Double longitude = location.getLongitude();
            nameView.setText(location.getName());

            addressView.setText(location.getAddress());

            mapContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The coordinates are joined as the directions destination; latitude 12.5 and
                    // longitude 77.25 give a URL ending in "daddr=12.5,77.25".
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                            Uri.parse("http://maps.google.com/maps?daddr="+latitude + "," + longitude));
                    startActivity(intent);
                }
            });


            // The map loads asynchronously, so the camera and marker are set in the callback,
            // which captures the final latitude and longitude.
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(latitude, longitude)));
                    // Zoom level 16 is applied as a second camera move, after centring.
                    googleMap.moveCamera(CameraUpdateFactory.zoomTo(16.0F));
                    googleMap.getUiSettings().setMapToolbarEnabled(false);
                    googleMap.addMarker(new com.google.android.gms.maps.model.MarkerOptions().position(new LatLng(latitude, longitude)));
                }
            });
        } else if(location != null && location.hasName() && !location.hasCoordinates()) {
            nameView.setText(location.getName());
            addressView.setText(location.getAddress());
            // GONE removes the map area from the layout, so only the name and address remain.
            mapContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.location;
    }
}
