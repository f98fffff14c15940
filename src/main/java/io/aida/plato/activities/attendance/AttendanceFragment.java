/*
 * Daily attendance screen: the user punches in, optionally picks a route and checks in to its
 * locations, then punches out, and each day is kept in AttendanceRepository as a RouteVisit keyed
 * by today's ISO date. Every event, button and load path ends in refreshUi, which re-reads today's
 * record, resolves its route against the route catalog and chooses which buttons, labels and lists
 * to show. Punch-in saves a fresh record and, when tracking is enabled and fine location is
 * granted, enqueues periodic AttendanceWorker runs tagged with the feature id and date. Punch-out
 * saves the completed record and cancels work by that same tag. Route choice and location checkins
 * arrive as CheckinEvent and LocationCheckin on the default EventBus, received only between
 * onViewCreated and onDestroyView.
 */
package io.aida.plato.activities.attendance;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import de.greenrobot.event.EventBus;

import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.background.AttendanceWorker;
import io.aida.plato.components.refresh.RefreshCompleteHandler;
import io.aida.plato.model.Checkin;
import io.aida.plato.model.Feature;
import io.aida.plato.model.Location2;
import io.aida.plato.model.LocationList;
import io.aida.plato.model.RouteHolder;
import io.aida.plato.model.RouteVisit;
import io.aida.plato.model.Venue;
import io.aida.plato.repository2.AttendanceConfigurationRepository;
import io.aida.plato.repository2.AttendanceRepository;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.util.ConfirmDialog;
import io.aida.plato.util.DateUtils;
import io.aida.plato.util.LocationPermissions;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.Toasts;
import io.aida.plato.util.json.JsonArrayBuilder;
import io.aida.plato.util.json.JsonBuilder;
import io.aida.plato.util.json.JsonParser;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class AttendanceFragment extends StarterFragment {

    @BindView(R.id.container)
    View container;
    @BindView(R.id.date)
    TextView date;
    @BindView(R.id.time)
    TextClock time;

    @BindView(R.id.punch_in)
    Button punchInBtn;
    @BindView(R.id.punch_out)
    Button punchOutBtn;

    @BindView(R.id.punch_in_time)
    TextView punchInTime;

    @BindView(R.id.punch_in_time_lbl)
    TextView punchInTimeLbl;

    @BindView(R.id.punch_out_time)
    TextView punchOutTime;

    @BindView(R.id.punch_out_time_lbl)
    TextView punchOutTimeLbl;

    @BindView(R.id.selected_route)
    TextView selectedRouteLabel;

    @BindView(R.id.punch_in_container)
    View punchInContainer;
    @BindView(R.id.punch_out_container)
    View punchOutContainer;

    @BindView(R.id.routes_list)
    RecyclerView routesList;

    @BindView(R.id.routes_label)
    TextView routesLabel;

    @BindView(R.id.route_locations_list)
    RecyclerView routeLocationsList;

    @BindView(R.id.route_locations_label)
    TextView routeLocationsLabel;

    /**
     * A new instance is made for every list set up, because a RecyclerView layout manager can be
     * attached to only one RecyclerView at a time.
     */
    private LinearLayoutManager layoutManager;

    private RouteAdapter routesAdapter;
    private CheckinAdapter routeLocationsAdapter;

    private String featureId;
    /**
     * Today's visit as last read or saved; null until a record exists for the current date.
     * Punch-out, route display and location checkins all read from it.
     */
    private RouteVisit currentRecord;

    private AttendanceConfigurationRepository routeRepository;
    private AttendanceRepository trackingStore;

    /**
     * Starts as an empty catalog, so hasRoutes and findRoute can be called before cached or loaded
     * routes arrive.
     */
    private RouteHolder routeCatalog = new RouteHolder(new JSONObject());

    /**
     * Route chosen through a CheckinEvent before punch-in, or resolved from the record's route_id
     * afterwards; null when no route applies.
     */
    private Venue selectedRoute;

    /**
     * Locations of the selected route already checked in today, rebuilt by refreshUi from the
     * record; onEvent(LocationCheckin) uses it to drop repeat checkins.
     */
    private LocationList selectedLocations = new LocationList();

    private TrackingSettings trackingSettings;

    /**
     * Work tag for today's tracking: the feature id and today's ISO date joined by a hyphen, so
     * feature "att1" gives "att1-" followed by the date. Punch-out cancels work using the same
     * pattern built from the record key.
     */
    private String getJobId() {
        return this.featureId + "-" + DateUtils.formatIsoDate(new Date());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        featureId = getArguments().getString("feature_id");
        trackingStore = new AttendanceRepository(getActivity(), featureId, level);
        routeRepository = new AttendanceConfigurationRepository(getActivity(), featureId, level);
        Feature feature = level.createStore(getActivity()).current().getFeatures().findById(featureId);
        // TrackingSettings falls back to an empty config when the feature has none.
        trackingSettings = new TrackingSettings(feature.getConfig());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventBus.getDefault().register(this);
    }

    public void onEvent(CheckinEvent event) {
        // The chosen route is only kept in memory and passed to the rebuilt route list; nothing is
        // saved until a punch-in is confirmed, and it satisfies the punch-in check that a route be
        // selected.
        this.selectedRoute = event.route;
        refreshUi();
    }

    public void onEvent(final LocationCheckin event) {
        // A checkin is ignored when the location is already among today's checkins or the day is
        // punched out, so each location is recorded at most once per visit.
        if(selectedLocations.contains(event.location) || !StringUtils.isEmpty(currentRecord.getPunchOutTime())) {
            return;
        }
        try {
            // Each entry holds the checkin time in epoch milliseconds, the device coordinates and
            // the route location id.
            JSONObject locationJson = new JsonBuilder().put("time", System.currentTimeMillis())
                    .put("lat", event.deviceLocation.getLatitude())
                    .put("lng", event.deviceLocation.getLongitude())
                    .put("location_id", event.location.getId()).build();
            // Appends to the record's existing route checkins, so earlier entries are kept.
            JsonArrayBuilder locations = currentRecord.buildRouteLocations();
            locations.add(locationJson);
            // The rebuilt record keeps the key, punch-in time and route, and takes the tracked
            // "location" array from the stored copy rather than from currentRecord. It has no
            // punch_out_time, since punched-out days already returned above.
            JSONObject data = new JsonBuilder()
                    .put("item_id", currentRecord.getKey())
                    .put("punch_in_time", currentRecord.getPunchInTime())
                    .put("route_id", currentRecord.getRouteId())
                    .put("location", JsonParser.parseArray(trackingStore.getItem(currentRecord.getKey()).getLocations().toString()))
                    .put("route_locations", locations.build()).build();
            RouteVisit record = new RouteVisit(data);
            // The record is saved under the same item_id; refreshUi then rebuilds
            // selectedLocations from it, so the next event for this location is dropped.
            trackingStore.save(record);
            Toasts.showAltToast(getActivity(), strings.getString("attendance.labels.checkin_success"));
            refreshUi();
        } catch (Exception e) {
            // A failure is logged and swallowed, so no success toast appears and the screen keeps
            // its previous state.
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onProgressHidden() {
        // The cached catalog is drawn at once by the refreshUi call at the end. The loaded catalog
        // replaces it only on success, while attached and when it differs, which avoids rebuilding
        // identical lists.
        routeCatalog = routeRepository.getCached();
        routeRepository.loadAll(new ResultCallback<RouteHolder>() {
            @Override
            public void onResult(boolean success, RouteHolder result) {
                // The callback may arrive after the fragment has detached, when its views can no
                // longer be updated.
                if(isAttached()) {
                    if(success) {
                        if (!routeCatalog.equals(result)) {
                            routeCatalog = result;
                            refreshUi();
                        }
                    }
                }
            }
        });
        refreshUi();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.attendance;
    }

    @Override
    protected void bindContent() {
        // Uses only the cached catalog; loading a fresh one happens in onProgressHidden.
        routeCatalog = routeRepository.getCached();
        refreshUi();
        hideProgress();
    }

    @Override
    public void onRefresh(RefreshCompleteHandler refreshCompleteHandler) {
        // Refresh repeats the cache-then-load path of onProgressHidden.
        onProgressHidden();
    }



    @Override
    public void setupViews() {
        ButterKnife.bind(this, getView());
        palette.applyGradient(getView());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setupData() {
        punchInBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the catalog has routes, one must be picked first; without routes the record
                // is saved with a null route_id.
                if(routeCatalog.hasRoutes() && selectedRoute == null) {
                    Toasts.showToast(getActivity(), "Please select a location before checkin");
                    return;
                }
                ConfirmDialog.showConfirmDialog(getActivity(), level, strings.getString("attendance.labels.punch_in"), strings.getString("attendance.labels.confirm_punch_in"), new ResultCallback<Void>() {
                    @Override
                    public void onResult(boolean success, Void result) {
                        // Acts only on confirmation and only while attached, since the dialog
                        // result may arrive after the fragment has detached.
                        if(success && isAttached()) {
                            String date = DateUtils.formatIsoDate(new Date());
                            String punchInTime = DateUtils.formatTime12(new Date());
                            String routeId = selectedRoute == null ? null : selectedRoute.getId();
                            // item_id is today's ISO date, the key refreshUi reads, and both
                            // location arrays start empty for tracking and checkins to fill.
                            JSONObject data = new JsonBuilder()
                                    .put("location", new JSONArray())
                                    .put("route_locations", new JSONArray())
                                    .put("punch_in_time", punchInTime)
                                    .put("item_id", date)
                                    .put("route_id", routeId)
                                    .build();
                            currentRecord = new RouteVisit(data);
                            // The punch-in is saved whether or not startTracking goes on to
                            // schedule work, since that depends on the setting and the permission.
                            trackingStore.save(currentRecord);
                            startTracking();
                            refreshUi();
                        }
                    }
                });
            }
        });

        punchOutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConfirmDialog.showConfirmDialog(getActivity(), level, strings.getString("attendance.labels.punch_out"), strings.getString("attendance.labels.confirm_punch_out"), new ResultCallback<Void>() {
                    @Override
                    public void onResult(boolean success, Void result) {
                        if(success && isAttached()) {
                            // The record key is reused as the date, so the completed record
                            // replaces the same day's entry and the cancel tag matches the one
                            // getJobId built at punch-in.
                            String date = currentRecord.getKey();
                            String punchOutTime = DateUtils.formatTime12(new Date());
                            // Tracked locations are re-read from the store, while route checkins
                            // come from currentRecord, which refreshUi keeps in step with the
                            // store.
                            JSONObject data = new JsonBuilder()
                                    .put("location", trackingStore.getItem(currentRecord.getKey()).buildLocations().build())
                                    .put("route_locations", currentRecord.buildRouteLocations().build())
                                    .put("punch_in_time", currentRecord.getPunchInTime())
                                    .put("punch_out_time", punchOutTime)
                                    .put("route_id", currentRecord.getRouteId())
                                    .put("item_id", date)
                                    .build();
                            currentRecord = new RouteVisit(data);
                            trackingStore.save(currentRecord);
                            // Cancels the periodic tracking work by tag; feature "att1" punched in
                            // on date D was tagged "att1-D", and this rebuilds exactly that
                            // string.
                            WorkManager.getInstance().cancelAllWorkByTag(featureId + "-" + date);
                            refreshUi();
                        }
                    }
                });
            }
        });
    }

    private void refreshUi() {
        // The lookup uses the current ISO date, so a record from an earlier day is not shown and a
        // new day starts again at punch-in.
        RouteVisit record = trackingStore.getItem(DateUtils.formatIsoDate(new Date()));
        if(record == null) {
            currentRecord = null;
        } else {
            // The existing instance is kept when the stored record is equal to it.
            if(!record.equals(currentRecord)) {
                currentRecord = record;
            }
        }
        if(currentRecord == null) {
            // Both times show this placeholder until punch-in.
            punchInTime.setText("--:-- -");
            punchOutTime.setText("--:-- -");
            showPunchIn();
            // Before punch-in the user picks from the routes list when routes exist; otherwise
            // only the route label is shown.
            if(routeCatalog.hasRoutes()) {
                showRoutesList();
            } else {
                showSelectedRoute();
            }
        } else {
            String routeId = currentRecord.getRouteId();
            // A record saved without a route, or a catalog with no routes, falls through to the
            // plain label.
            if(routeCatalog.hasRoutes() && routeId != null) {
                selectedRoute = routeCatalog.findRoute(routeId);
                // The checkin list appears only when the record's route is still in the catalog
                // and the feature allows location checkins, which are off by default.
                if(selectedRoute == null || !trackingSettings.canCheckinLocations()) {
                    showSelectedRoute();
                } else {
                    List<Checkin> locations = currentRecord.getRouteLocations();
                    selectedLocations = new LocationList();
                    for(Checkin checkin : locations) {
                        // Checkins whose location id the route does not list are skipped, e.g. a
                        // stored id no longer in the current route.
                        Location2 location = selectedRoute.getLocations().findById(checkin.getLocationId());
                        if(location != null) {
                            selectedLocations.add(location);
                        }
                    }
                    showRouteLocations();
                }
            } else {
                showSelectedRoute();
            }
            punchInTime.setText(currentRecord.getPunchInTime());
            showPunchOut();
            // Once a punch-out time exists both buttons are hidden, so a day allows one punch-in
            // and one punch-out; otherwise the punch-out button stays visible.
            if(currentRecord.getPunchOutTime() != null) {
                punchOutTime.setText(currentRecord.getPunchOutTime());
                hidePunchButtons();
            } else {
                punchOutTime.setText("--:-- -");
            }
        }
        // The date label shows the current day on every path.
        date.setText(DateUtils.formatWeekdayDayMonth(new Date()));
    }

    /**
     * Layout for a fixed route: only the selected-route label is visible, and its text is left
     * unchanged when no route is selected.
     */
    private void showSelectedRoute() {
        routesLabel.setVisibility(View.GONE);
        routesList.setVisibility(View.GONE);
        routeLocationsLabel.setVisibility(View.GONE);
        routeLocationsList.setVisibility(View.GONE);
        selectedRouteLabel.setVisibility(View.VISIBLE);
        if(selectedRoute != null) {
            selectedRouteLabel.setText(selectedRoute.getName());
        }
    }

    private void showRouteLocations() {
        // Starts from the label-only layout, then reveals the checkin list below it.
        showSelectedRoute();
        routeLocationsLabel.setVisibility(View.VISIBLE);
        routeLocationsList.setVisibility(View.VISIBLE);
        if(selectedRoute != null) {
            selectedRouteLabel.setText(selectedRoute.getName());
            layoutManager = new LinearLayoutManager(getActivity());
            // The adapter receives the route's locations, those already checked in today, and
            // whether the day is punched out.
            routeLocationsAdapter = new CheckinAdapter(getActivity(), selectedRoute.getLocations(), level, selectedLocations, StringUtils.isNotEmpty(currentRecord.getPunchOutTime()));
            routeLocationsList.setLayoutManager(layoutManager);
            routeLocationsList.setHasFixedSize(true);
            routeLocationsList.setAdapter(newAdapter(routeLocationsAdapter));
        }
    }

    private void showRoutesList() {
        routesLabel.setVisibility(View.VISIBLE);
        routesList.setVisibility(View.VISIBLE);
        routeLocationsLabel.setVisibility(View.GONE);
        routeLocationsList.setVisibility(View.GONE);
        selectedRouteLabel.setVisibility(View.GONE);
        layoutManager = new LinearLayoutManager(getActivity());
        // Every route in the catalog is listed, with the current selectedRoute handed to the
        // adapter.
        routesAdapter = new RouteAdapter(getActivity(), routeCatalog.getRoutes(), level, selectedRoute);
        routesList.setLayoutManager(layoutManager);
        routesList.setHasFixedSize(true);
        routesList.setAdapter(newAdapter(routesAdapter));
    }


    private void startTracking() {
        // enable_tracking defaults to true, so tracking runs unless the feature turns it off.
        if(!trackingSettings.isTrackingEnabled()) {
            return;
        }
        // Skips while Dexter already has a request pending.
        if(!Dexter.isRequestOngoing()) {
            Dexter.checkPermission(new PermissionListener() {
                View.OnClickListener settingsListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.parse("package:" + getActivity().getApplicationContext().getPackageName());
                        settingsIntent.setData(uri);
                        startActivity(settingsIntent);
                    }
                };

                @Override public void onPermissionGranted(PermissionGrantedResponse response) {
                    // Input for each AttendanceWorker run: the job id, today's date, and the
                    // platform, domain, organisation and feature ids.
                    Data configData = new Data.Builder()
                            .putString("job_id", getJobId())
                            .putString("date", DateUtils.formatIsoDate(new Date()))
                            .putString("platform_id", level.getPlatformId())
                            .putString("domain_id", level.getDomainId())
                            .putString("organisation_id", level.getOrganisationId())
                            .putString("feature_id", featureId).build();
                    // Runs every tracking_frequency minutes, 15 by default; WorkManager raises any
                    // period below its 15-minute minimum to that minimum.
                    PeriodicWorkRequest prodTime = (PeriodicWorkRequest) ((PeriodicWorkRequest.Builder)((PeriodicWorkRequest.Builder)
                            new PeriodicWorkRequest.Builder(AttendanceWorker.class, trackingSettings.getTrackingFrequency(), TimeUnit.MINUTES)
                                    .addTag(getJobId()))
                            .setInputData(configData))
                            .build();
                    // The unique name is the same for every feature, and REPLACE drops any work
                    // already enqueued under it, so punching in again leaves one tracking job
                    // instead of stacking them.
                    WorkManager.getInstance().enqueueUniquePeriodicWork("Attendance Tracking", ExistingPeriodicWorkPolicy.REPLACE, prodTime);


                    LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                    // Tracking is scheduled even with GPS off; the dialog only asks the user to
                    // turn it on.
                    if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        LocationPermissions.showGpsDisabledDialog(getActivity(), strings);
                    }
                }

                @Override
                public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                    // Proceeds to the system prompt without an extra rationale.
                    token.continuePermissionRequest();
                }

                @Override
                public void onPermissionDenied(PermissionDeniedResponse response) {
                    // Only a permanent denial gets a snackbar, whose Settings action opens this
                    // app's details page; a one-time denial shows nothing, and in both cases no
                    // tracking is scheduled.
                    if(response.isPermanentlyDenied()) {
                        Snackbar.make(getView(), strings.getString("global.message.location_permission"), Snackbar.LENGTH_LONG).setAction("Settings", settingsListener).show();
                    }
                }
            }, Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }


    /**
     * Button states: before punch-in only punch-in is visible, after it only punch-out, and after
     * punch-out neither.
     */
    public void showPunchIn() {
        punchInBtn.setVisibility(View.VISIBLE);
        punchOutBtn.setVisibility(View.GONE);
    }

    public void showPunchOut() {
        punchInBtn.setVisibility(View.GONE);
        punchOutBtn.setVisibility(View.VISIBLE);
    }

    public void hidePunchButtons() {
        punchInBtn.setVisibility(View.GONE);
        punchOutBtn.setVisibility(View.GONE);
    }

    @Override
    public void refresh() {
        // Applies palette colors to each card and its text views; button and list-label texts come
        // from the localized strings here, not in refreshUi.
        palette.applyCardAndTexts(container, Arrays.asList(
                date,
                time
        ), Arrays.asList(
            routesLabel, routeLocationsLabel, selectedRouteLabel
        ));
        palette.applyCardAndTexts(punchInContainer,
                Arrays.asList(
                        punchInTime
                ),
                Arrays.asList(
                        punchInTimeLbl
                )

        );
        palette.applyCardAndTexts(punchOutContainer,
                Arrays.asList(
                        punchOutTime
                ),
                Arrays.asList(
                        punchOutTimeLbl
                )

        );
        palette.applySecondaryButtons(Arrays.asList(punchInBtn, punchOutBtn));

        punchInBtn.setText(strings.getString("attendance.labels.punch_in"));
        punchOutBtn.setText(strings.getString("attendance.labels.punch_out"));
        routeLocationsLabel.setText(strings.getString("attendance.labels.checkin_to_location"));
        routesLabel.setText(strings.getString("attendance.labels.select_routes"));
    }
}
