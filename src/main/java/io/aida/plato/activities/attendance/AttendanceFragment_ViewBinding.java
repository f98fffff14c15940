/*
 * Binds AttendanceFragment's sixteen view fields from a root view by resource id and sets them to
 * null on unbind. It lives in the fragment's package because the fields it assigns are
 * package-private.
 */
package io.aida.plato.activities.attendance;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextClock;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

public class AttendanceFragment_ViewBinding implements Unbinder {
    private AttendanceFragment target;

    public AttendanceFragment_ViewBinding(AttendanceFragment target, View source) {
        this.target = target;

        // The three containers are looked up as plain View since their fields are untyped; the
        // other lookups also check the view's class, and each names its field in the error raised
        // when a view is missing or of the wrong type.
        target.container = Utils.findRequiredView(source, R.id.container, "field 'container'");
        target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
        target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", TextClock.class);
        // Some ids and field names differ, e.g. R.id.punch_in fills punchInBtn and
        // R.id.selected_route fills selectedRouteLabel, so renaming a layout id breaks the
        // matching lookup here.
        target.punchInBtn = Utils.findRequiredViewAsType(source, R.id.punch_in, "field 'punchInBtn'", Button.class);
        target.punchOutBtn = Utils.findRequiredViewAsType(source, R.id.punch_out, "field 'punchOutBtn'", Button.class);
        target.punchInTime = Utils.findRequiredViewAsType(source, R.id.punch_in_time, "field 'punchInTime'", TextView.class);
        target.punchInTimeLbl = Utils.findRequiredViewAsType(source, R.id.punch_in_time_lbl, "field 'punchInTimeLbl'", TextView.class);
        target.punchOutTime = Utils.findRequiredViewAsType(source, R.id.punch_out_time, "field 'punchOutTime'", TextView.class);
        target.punchOutTimeLbl = Utils.findRequiredViewAsType(source, R.id.punch_out_time_lbl, "field 'punchOutTimeLbl'", TextView.class);
        target.selectedRouteLabel = Utils.findRequiredViewAsType(source, R.id.selected_route, "field 'selectedRouteLabel'", TextView.class);
        target.punchInContainer = Utils.findRequiredView(source, R.id.punch_in_container, "field 'punchInContainer'");
        target.punchOutContainer = Utils.findRequiredView(source, R.id.punch_out_container, "field 'punchOutContainer'");
        target.routesList = Utils.findRequiredViewAsType(source, R.id.routes_list, "field 'routesList'", RecyclerView.class);
        target.routesLabel = Utils.findRequiredViewAsType(source, R.id.routes_label, "field 'routesLabel'", TextView.class);
        target.routeLocationsList = Utils.findRequiredViewAsType(source, R.id.route_locations_list, "field 'routeLocationsList'", RecyclerView.class);
        target.routeLocationsLabel = Utils.findRequiredViewAsType(source, R.id.route_locations_label, "field 'routeLocationsLabel'", TextView.class);
    }

    @Override
    public void unbind() {
        AttendanceFragment target = this.target;
        // A binding can be cleared only once; calling unbind again throws IllegalStateException.
        if(target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            // Each field the constructor set is reset to null, so the fragment keeps no reference
            // to the destroyed views; a field added to the constructor needs a matching line here.
            this.target = null;
            target.container = null;
            target.date = null;
            target.time = null;
            target.punchInBtn = null;
            target.punchOutBtn = null;
            target.punchInTime = null;
            target.punchInTimeLbl = null;
            target.punchOutTime = null;
            target.punchOutTimeLbl = null;
            target.selectedRouteLabel = null;
            target.punchInContainer = null;
            target.punchOutContainer = null;
            target.routesList = null;
            target.routesLabel = null;
            target.routeLocationsList = null;
            target.routeLocationsLabel = null;
        }
    }
}
