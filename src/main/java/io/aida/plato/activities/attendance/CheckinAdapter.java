/*
 * Binds a LocationList to RecyclerView rows, each showing a name and an address, with a tick when
 * the location is in checkedIn. Each holder registers its click listener once, in its constructor.
 * A tap is ignored after punch-out or on an already checked-in location. Otherwise the listener
 * reads the last known device fix, GPS first and network second, and posts a LocationCheckin on
 * the default EventBus for a subscriber to act on. Nothing in this class changes checkedIn, so the
 * ticks change only when a new adapter is built with a new list.
 */
package io.aida.plato.activities.attendance;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.base.BaseViewHolder;
import io.aida.plato.activities.base.StringResolver;
import io.aida.plato.activities.base.ThemeStyler;
import io.aida.plato.model.Location2;
import io.aida.plato.model.LocationList;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.util.Toasts;

import java.util.ArrayList;
import java.util.Arrays;

// The locations of the chosen route; tapping one checks in there with the device's position
public class CheckinAdapter extends RecyclerView.Adapter<CheckinAdapter.LocationViewHolder> {

    private final Context context;
    private final LayoutInflater inflater;
    /**
     * One row per entry, in list order.
     */
    private final LocationList locations;
    /**
     * Drives both the tick and the repeat-tap guard. Both go through contains, so they depend on
     * Location2 equality.
     */
    private final LocationList checkedIn;
    /**
     * When true, every row still shows, but no tap does anything.
     */
    private final boolean punchedOut;
    private final ThemeStyler styler;
    private final StringResolver strings;

    public CheckinAdapter(Context context, LocationList locations, OrganisationLevel level, LocationList checkedIn, boolean punchedOut) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.locations = locations;
        this.checkedIn = checkedIn;
        this.punchedOut = punchedOut;
        this.styler = new ThemeStyler(context, level);
        this.strings = new StringResolver(context, level);
    }

    @Override
    public LocationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reuses the event_filter_item layout, reading its title, more and selected views.
        return new LocationViewHolder(inflater.inflate(R.layout.event_filter_item, parent, false));
    }

    @Override
    public void onBindViewHolder(LocationViewHolder holder, int position) {
        // The holder's location is reset on every bind. That way, the listener created once per
        // holder acts on whichever row the holder currently shows.
        Location2 location = locations.get(position);
        holder.location = location;
        holder.titleView.setText(location.getName());
        holder.addressView.setText(location.getAddress());
        // INVISIBLE rather than GONE keeps the icon's space, so rows without a tick keep the same
        // layout.
        holder.selectedIcon.setVisibility(checkedIn.contains(location) ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        return locations.size();
    }

    @SuppressLint("MissingPermission")
    private Location lastKnownLocation() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        return location;
    }

    public class LocationViewHolder extends BaseViewHolder {

        final TextView titleView;
        final TextView addressView;
        final ImageView selectedIcon;
        Location2 location;

        LocationViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title);
            addressView = (TextView) itemView.findViewById(R.id.more);
            selectedIcon = (ImageView) itemView.findViewById(R.id.selected);
            // Styling is applied once when the holder is created, not on each bind.
            styler.applyCardAndTexts(itemView.findViewById(R.id.card), Arrays.asList(titleView, addressView), new ArrayList<TextView>());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (punchedOut || checkedIn.contains(location)) {
                        return;
                    }
                    Location deviceLocation = lastKnownLocation();
                    // Null means neither provider had a fix. The user sees the
                    // "global.message.location_permission" text, and nothing is posted.
                    if (deviceLocation == null) {
                        Toasts.showToast(context, strings.getString("global.message.location_permission"));
                        return;
                    }
                    // Carries both the tapped route location and the device fix. The check-in
                    // itself happens in whatever subscribes to LocationCheckin.
                    EventBus.getDefault().post(new LocationCheckin(location, deviceLocation));
                }
            });
        }
    }
}
