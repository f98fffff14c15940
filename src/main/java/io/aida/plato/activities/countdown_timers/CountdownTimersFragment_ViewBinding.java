/*
 * Fills `CountdownTimersFragment`'s view fields from its inflated view, and clears them again on
 * unbind. The constructor looks up each id in the source view and assigns it to the matching field
 * of the target, checking the type for the image and text fields. `unbind` sets all twelve fields
 * to null and may be called only once. The image id comes from the imported `R` class, while the
 * other ids use the organisation `R` by its full name.
 */
package io.aida.plato.activities.countdown_timers;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.R;

public class CountdownTimersFragment_ViewBinding implements Unbinder {
    /**
     * Held until `unbind` runs. A null value marks the bindings as already cleared.
     */
    private CountdownTimersFragment target;

    public CountdownTimersFragment_ViewBinding(CountdownTimersFragment target, View source) {
        this.target = target;

        // If the view is missing or has another type, this throws, and the quoted field name is
        // used only in that error message.
        target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
        target.days = Utils.findRequiredViewAsType(source, io.aida.plato.organisation.R.id.days_value, "field 'days'", TextView.class);
        target.hours = Utils.findRequiredViewAsType(source, io.aida.plato.organisation.R.id.hrs_value, "field 'hours'", TextView.class);
        target.mins = Utils.findRequiredViewAsType(source, io.aida.plato.organisation.R.id.mins_value, "field 'mins'", TextView.class);
        target.seconds = Utils.findRequiredViewAsType(source, io.aida.plato.organisation.R.id.secs_value, "field 'seconds'", TextView.class);
        target.daysLabel = Utils.findRequiredViewAsType(source, io.aida.plato.organisation.R.id.days_label, "field 'daysLabel'", TextView.class);
        target.hoursLabel = Utils.findRequiredViewAsType(source, io.aida.plato.organisation.R.id.hrs_label, "field 'hoursLabel'", TextView.class);
        target.minsLabel = Utils.findRequiredViewAsType(source, io.aida.plato.organisation.R.id.mins_label, "field 'minsLabel'", TextView.class);
        target.secondsLabel = Utils.findRequiredViewAsType(source, io.aida.plato.organisation.R.id.secs_label, "field 'secondsLabel'", TextView.class);
        target.countdownTo = Utils.findRequiredViewAsType(source, io.aida.plato.organisation.R.id.countdown_to, "field 'countdownTo'", TextView.class);
        target.countdownDate = Utils.findRequiredViewAsType(source, io.aida.plato.organisation.R.id.countdown_date, "field 'countdownDate'", TextView.class);
        // The container is bound as a plain `View`, so no type check is made.
        target.countdownContainer = Utils.findRequiredView(source, io.aida.plato.organisation.R.id.countdown_container, "field 'countdownContainer'");
    }

    @Override
    public void unbind() {
        CountdownTimersFragment target = this.target;
        // A second `unbind` call fails here instead of silently clearing the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The reference is dropped before the fields are cleared, so a failure part-way through
        // still counts as unbound.
        this.target = null;

        target.image = null;
        target.days = null;
        target.hours = null;
        target.mins = null;
        target.seconds = null;
        target.daysLabel = null;
        target.hoursLabel = null;
        target.minsLabel = null;
        target.secondsLabel = null;
        target.countdownTo = null;
        target.countdownDate = null;
        target.countdownContainer = null;
    }
}
