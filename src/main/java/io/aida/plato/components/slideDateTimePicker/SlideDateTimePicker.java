/*
 * Collects a fragment manager, a listener and a starting date through a builder, then shows a
 * dialog fragment that asks for a day and then a time. The combined value reaches the listener
 * only after both dialogs are confirmed; dismissing either one reports nothing. Both dialogs share
 * one calendar, which carries the picked day into the time step.
 */
package io.aida.plato.components.slideDateTimePicker;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

public class SlideDateTimePicker {

    /**
     * Fragment tag under which the dialog is added.
     */
    private static final String TAG = "slide_date_time_picker";

    private final FragmentManager fragmentManager;
    private final DateSelectionListener listener;
    /**
     * May stay null; show then falls back to the current moment.
     */
    private final Date initialDate;

    private SlideDateTimePicker(SlideDateTimePickerBuilder builder) {
        this.fragmentManager = builder.fragmentManager;
        this.listener = builder.listener;
        this.initialDate = builder.initialDate;
    }

    public void show() {
        PickerDialogFragment dialog = new PickerDialogFragment();
        dialog.listener = listener;
        // These fields are set directly rather than through fragment arguments. A copy that the
        // system recreates therefore starts with no listener and the current time, which is what
        // the listener null check in onTimeSet covers.
        dialog.initialDate = initialDate != null ? initialDate : new Date();
        dialog.show(fragmentManager, TAG);
    }

    public static class SlideDateTimePickerBuilder {

        private final FragmentManager fragmentManager;
        private DateSelectionListener listener;
        private Date initialDate;

        public SlideDateTimePickerBuilder(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        public SlideDateTimePickerBuilder setListener(DateSelectionListener listener) {
            this.listener = listener;
            return this;
        }

        public SlideDateTimePickerBuilder setInitialDate(Date initialDate) {
            this.initialDate = initialDate;
            return this;
        }

        public SlideDateTimePicker build() {
            return new SlideDateTimePicker(this);
        }
    }

    // Asks for the day, then for the time of day, and hands the combined date to the listener
    public static class PickerDialogFragment extends DialogFragment {

        private DateSelectionListener listener;
        /**
         * Defaults to now so the dialog still opens when no date was passed.
         */
        private Date initialDate = new Date();

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Context context = getActivity();
            // Seeded from the starting date, so the pickers open on its day and then its hour and
            // minute.
            final Calendar calendar = Calendar.getInstance();
            calendar.setTime(initialDate);
            return new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    // Sets only year, month and day, keeping the time fields. The month is
                    // zero-based in both the picker and Calendar.
                    calendar.set(year, month, dayOfMonth);
                    // Opened from the date callback as a plain 24-hour dialog, so it appears only
                    // after a day is confirmed.
                    new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                            // Only hour and minute are replaced; seconds and milliseconds still
                            // come from the starting date.
                            calendar.set(Calendar.MINUTE, minute);
                            if (listener != null) {
                                listener.onDateSelected(calendar.getTime());
                            }
                        }
                    }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        }
    }
}
