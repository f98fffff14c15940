/*
 * Searches companies near the device's last known position, shows them as map markers and opens a
 * company modal when a marker's info window is tapped. setupViews finds the two labels and gets
 * the map fragment, and bindContent only hides progress, which leads onProgressHidden to run the
 * search. The search result feeds a map-ready callback that centres the camera, replaces every
 * marker and installs the click listener. A result that fails, or that arrives after the fragment
 * is detached, is dropped before any view is touched.
 */
package io.aida.plato.activities.marketplace;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.FragmentManager;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.model.Business;
import io.aida.plato.model.BusinessList;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.repository2.CompanyRepository;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.util.IntentBuilder;

import java.util.ArrayList;
import java.util.Arrays;

// The companies around the device's position, as markers on a map; a marker opens its company
public class CompaniesMapSearchFragment extends StarterFragment {

    private TextView nameView;
    private TextView addressView;
    private SupportMapFragment mapFragment;

    @Override
    public void setupViews() {
        nameView = (TextView) getView().findViewById(R.id.location_name);
        addressView = (TextView) getView().findViewById(R.id.location_address);
        FragmentManager childFragmentManager = getChildFragmentManager();
        // Looking the map up by its container id first lets a map fragment that the child fragment
        // manager already holds be reused instead of stacked under a second one; a new one is
        // added only when none is found.
        mapFragment = (SupportMapFragment) childFragmentManager.findFragmentById(R.id.map_container);
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
            childFragmentManager.beginTransaction().replace(R.id.map_container, mapFragment).commit();
        }
    }

    @Override
    public void setupData() {
    }

    @Override
    protected void bindContent() {
        hideProgress();
    }

    @Override
    protected void onProgressHidden() {
        // The location is null when neither provider has a cached fix; latitude and longitude are
        // then passed on as null, and the camera is never moved.
        final Location location = lastKnownLocation();
        Double latitude = location == null ? null : location.getLatitude();
        Double longitude = location == null ? null : location.getLongitude();
        // The empty query and the two null arguments go along with the coordinates; the list
        // arrives on the callback, not as a return value.
        new CompanyRepository(getActivity(), level).searchCompanies("", latitude, longitude, null, null, new ResultCallback<BusinessList>() {
            @Override
            public void onResult(boolean success, final BusinessList companies) {
                if (!success || !isAttached()) {
                    return;
                }
                // The label is the count, a space and the localised label, e.g. 14 companies gives
                // "14 " followed by the companies label.
                nameView.setText(companies.size() + " " + strings.getString("marketplace.labels.companies"));
                mapFragment.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap map) {
                        if (location != null) {
                            map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
                            // The camera is centred first and zoomed to level 12 in a second step,
                            // so the zoom keeps the new centre.
                            map.moveCamera(CameraUpdateFactory.zoomTo(12f));
                        }
                        // Clearing before adding means a repeated search replaces the old markers
                        // instead of piling up duplicates.
                        map.clear();
                        for (Business company : companies) {
                            // A company lacking either coordinate gets no marker, so fewer markers
                            // than the count in the label can appear.
                            if (company.getLatitude() != null && company.getLongitude() != null) {
                                // The company is stored as the marker's tag so the click listener
                                // can read it back from the marker without a lookup.
                                map.addMarker(new MarkerOptions().position(new LatLng(company.getLatitude(), company.getLongitude())).title(company.getName())).setTag(company);
                            }
                        }
                        // a tap on a marker's info window opens its company
                        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                            @Override
                            public void onInfoWindowClick(Marker marker) {
                                Intent intent = new Intent(getActivity(), CompanyModalActivity.class);
                                // The modal receives the tag's string form as "company".
                                new IntentBuilder(intent).putParcelable("level", level).putString("company", marker.getTag().toString()).apply();
                                getActivity().startActivity(intent);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * The missing-permission lint check is silenced here, so this method does no permission check
     * of its own.
     */
    @SuppressLint("MissingPermission")
    private Location lastKnownLocation() {
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // Only cached fixes are read and no fresh fix is requested, so the result can be stale;
        // the GPS provider is tried first and the network provider only when GPS has none.
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        return location;
    }

    @Override
    public void refresh() {
        palette.applyCardAndTexts(getView(), Arrays.asList(nameView, addressView), new ArrayList<TextView>());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.location;
    }
}
