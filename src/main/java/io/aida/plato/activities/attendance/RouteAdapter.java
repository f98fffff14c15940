/*
 * Lists each Venue of a VenueList as a row showing only its name, with a tick on the row equal to
 * selectedRoute. A tap stores that row's route as selectedRoute, rebinds every row so the tick
 * moves, and posts a CheckinEvent with the route on the default EventBus. selectedRoute is the
 * only mutable state, and it starts from the constructor argument.
 */
package io.aida.plato.activities.attendance;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.base.BaseViewHolder;
import io.aida.plato.activities.base.ThemeStyler;
import io.aida.plato.model.Venue;
import io.aida.plato.model.VenueList;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

import java.util.ArrayList;
import java.util.Arrays;

// The routes to choose from before punching in; choosing one posts a CheckinEvent
public class RouteAdapter extends RecyclerView.Adapter<RouteAdapter.RouteViewHolder> {

    private final LayoutInflater inflater;
    private final VenueList routes;
    private final ThemeStyler styler;
    /**
     * May start as whatever the caller passes; rows compare against it with Venue.equals. After
     * that it changes only through taps.
     */
    private Venue selectedRoute;

    public RouteAdapter(Context context, VenueList routes, OrganisationLevel level, Venue selectedRoute) {
        this.inflater = LayoutInflater.from(context);
        this.routes = routes;
        this.selectedRoute = selectedRoute;
        this.styler = new ThemeStyler(context, level);
    }

    @Override
    public RouteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RouteViewHolder(inflater.inflate(R.layout.event_filter_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RouteViewHolder holder, int position) {
        Venue route = routes.get(position);
        // Reset on every bind so the holder's single click listener posts the route currently
        // shown.
        holder.route = route;
        holder.titleView.setText(route.getName());
        holder.selectedIcon.setVisibility(route.equals(selectedRoute) ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        return routes.size();
    }

    public class RouteViewHolder extends BaseViewHolder {

        final TextView titleView;
        final ImageView selectedIcon;
        Venue route;

        RouteViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title);
            selectedIcon = (ImageView) itemView.findViewById(R.id.selected);
            // Route rows have no second line, so the shared layout's address view is removed from
            // the layout.
            itemView.findViewById(R.id.more).setVisibility(View.GONE);
            styler.applyCardAndTexts(itemView.findViewById(R.id.card), Arrays.asList(titleView), new ArrayList<TextView>());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedRoute = route;
                    // A full rebind clears the previous tick and draws the new one. The event is
                    // posted even when the tapped route was already selected.
                    notifyDataSetChanged();
                    EventBus.getDefault().post(new CheckinEvent(route));
                }
            });
        }
    }
}
