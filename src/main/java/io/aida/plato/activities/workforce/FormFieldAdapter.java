/*
 * Renders a data-entry form in a RecyclerView. It shows one section of a flattened JobList at a
 * time and writes each user edit straight back into the JobItem it came from. The adapter filters
 * the flat list by section index and by each item's visibility on every count, type and bind call,
 * so a position is an index into that filtered view. Each item's type picks a holder class and
 * layout; the holder's constructor finds and styles its views, and bind fills them from the item
 * and installs listeners that call item.setValue. Image, photo and location fields hand their work
 * off by posting events on the default EventBus, and the single- and multi-select holders call
 * notifyDataSetChanged after a change so visibility is evaluated again.
 */
package io.aida.plato.activities.workforce;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.crashlytics.android.Crashlytics;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.components.dialogpinners.MultiSpinner;
import io.aida.plato.components.dialogpinners.SingleSpinner;
import io.aida.plato.components.slideDateTimePicker.DateSelectionListener;
import io.aida.plato.components.slideDateTimePicker.SlideDateTimePicker;
import io.aida.plato.components.slider.DiscreteSlider;
import io.aida.plato.model.NamedEntity;
import io.aida.plato.model.NamedEntityList;
import io.aida.plato.repository2.UserApiClient;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.util.LoginGuard;
import io.aida.plato.util.collections.Filters;
import io.aida.plato.util.collections.Predicate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Keeps no cached list of visible rows; fields holds the complete flattened list and sectionIndex
 * chooses which part of it is shown.
 */
public class FormFieldAdapter extends RecyclerView.Adapter<FormFieldAdapter.FormFieldHolder> {

    private final io.aida.plato.activities.base.ThemeStyler styler;
    private final io.aida.plato.activities.base.StringResolver translator;
    private final LayoutInflater inflater;
    /**
     * Holders write user input into the items reached through this list, so entered values stay
     * here when the section changes.
     */
    private final JobList fields;
    private final Bitmap moreIcon;
    /**
     * Starts at 0 and is compared with JobItem.getPosition() in visibleFields.
     */
    private int sectionIndex;
    /**
     * Used only by the date-time holder, to show its SlideDateTimePicker.
     */
    private FragmentManager fragmentManager;
    /**
     * Passed to the theme and string helpers, and used by the filtered select holder for
     * LoginGuard and UserApiClient.
     */
    private OrganisationLevel session;
    private Context context;

    public FormFieldAdapter(Context context, FragmentManager fragmentManager, JobList jobList, OrganisationLevel session) {
        this.fragmentManager = fragmentManager;
        // From here on the adapter works only on the flattened list; section and visibility
        // filtering happen later, in visibleFields.
        this.fields = jobList.flatten();
        this.session = session;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.styler = new io.aida.plato.activities.base.ThemeStyler(context, session);
        this.translator = new io.aida.plato.activities.base.StringResolver(context, session);
        this.moreIcon = io.aida.plato.util.ImageUtils.tintedBitmap(context, R.drawable.faqs_more, styler.textOnCardColor());
    }

    @Override
    public int getItemViewType(int position) {
        // The filtered list is rebuilt on every call, so the type reflects the current section and
        // visibility at the moment RecyclerView asks.
        JobItem item = visibleFields(fields).get(position);
        return item.getType();
    }

    @Override
    public FormFieldHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFieldHolder(parent, viewType);
    }

    /**
     * Maps each type constant to a layout and a holder. Layouts are shared: user_date_field backs
     * three holders, while user_single_select_field and user_photo_field back two each, and the
     * holder class decides the behaviour. Any type not matched here falls back to a free-text
     * holder.
     */
    public FormFieldHolder createFieldHolder(ViewGroup parent, int viewType) {
        if (viewType == JobItem.getTypeText()) {
            View view = inflater.inflate(R.layout.user_free_text_field, parent, false);
            return new FreeTextFieldHolder(view);
        } else if (viewType == JobItem.getTypeDistance()) {
            View view = inflater.inflate(R.layout.user_date_field, parent, false);
            return new DateFieldHolder(view);
        } else if (viewType == JobItem.getTypeSignature()) {
            View view = inflater.inflate(R.layout.user_date_field, parent, false);
            return new TimeFieldHolder(view);
        } else if (viewType == JobItem.getTypeDate()) {
            View view = inflater.inflate(R.layout.user_single_select_field, parent, false);
            return new SingleSelectFieldHolder(view);
        } else if (viewType == JobItem.getTypeTime()) {
            View view = inflater.inflate(R.layout.user_multi_select_field, parent, false);
            return new MultiSelectFieldHolder(view);
        } else if (viewType == JobItem.getTypeLocation()) {
            View view = inflater.inflate(R.layout.user_range_field, parent, false);
            return new RangeFieldHolder(view);
        } else if (viewType == JobItem.getTypeNumber()) {
            View view = inflater.inflate(R.layout.user_numeric_field, parent, false);
            return new NumericFieldHolder(view);
        } else if (viewType == JobItem.getTypeSelect()) {
            View view = inflater.inflate(R.layout.user_single_select_field, parent, false);
            return new FilteredSelectFieldHolder(view);
        } else if (viewType == JobItem.getTypeCheck()) { // location
            View view = inflater.inflate(R.layout.user_location_field, parent, false);
            return new LocationFieldHolder(view);
        } else if (viewType == JobItem.getTypeImage()) {
            View view = inflater.inflate(R.layout.user_photo_field, parent, false);
            return new SelectImageFieldHolder(view);
        } else if (viewType == JobItem.getTypeNote()) {
            View view = inflater.inflate(R.layout.user_photo_field, parent, false);
            return new PhotoFieldHolder(view);
        } else if (viewType == JobItem.getTypeOther()) { // date-time
            View view = inflater.inflate(R.layout.user_date_field, parent, false);
            return new DateTimeFieldHolder(view);
        } else if (viewType == JobItem.getTypeUnset()) { // field group
            View view = inflater.inflate(R.layout.user_field_group_recycle, parent, false);
            return new FieldGroupHolder(view);
        } else {
            View view = inflater.inflate(R.layout.user_free_text_field, parent, false);
            return new FreeTextFieldHolder(view);
        }
    }

    /**
     * Keeps the items whose getPosition equals the current section and whose isVisible check
     * passes when given the full unfiltered list, in flattened-list order. It is rebuilt from
     * scratch on each call, which means one pass over all fields for every count, type and bind
     * request.
     */
    private JobList visibleFields(JobList all) {
        List<JobItem> filtered = io.aida.plato.util.collections.Filters.filter(all, new io.aida.plato.util.collections.Predicate<JobItem>() {
            @Override
            public boolean test(JobItem item) {
                return item.getPosition() == sectionIndex && item.isVisible(all);
            }
        });

        // Wrapped in a new JobList so callers get the same type as fields, with get and size.
        JobList flatted = new JobList();
        flatted.addAll(filtered);

        return flatted;
    }

    @Override
    public void onBindViewHolder(FormFieldHolder holder, int position) {
        bindField(holder, position);
    }

    /**
     * The position indexes the freshly filtered list, not fields itself.
     */
    public void bindField(FormFieldHolder holder, int position) {
        JobList visible = visibleFields(fields);
        JobItem item = visible.get(position);

        holder.bind(item);
    }

    @Override
    public int getItemCount() {
        JobList visible = visibleFields(fields);
        return visible.size();
    }

    /**
     * Does not notify RecyclerView, so the new section appears only after the caller refreshes the
     * adapter.
     */
    public void setSectionIndex(int position) {
        this.sectionIndex = position;
    }

    /**
     * Keeps one TextWatcher per holder so that it can be detached before the next bind.
     */
    public class FreeTextFieldHolder extends FormFieldHolder {

        View dividerView;
        private TextWatcher textWatcher;
        EditText editText;

        public FreeTextFieldHolder(View itemView) {
            super(itemView);
            this.labelView = (TextView) itemView.findViewById(R.id.label);
            this.dividerView = itemView.findViewById(R.id.divider);
            this.editText = (EditText) itemView.findViewById(R.id.label_edit);
            applyStyle();
        }

        @Override
        public void applyStyle() {
            super.applyStyle();
            styler.applyBorderedSurfaces(Arrays.asList(new TextView[]{editText}));
        }

        public void bind(final JobItem item) {
            super.bind(item);
            // The previous watcher must come off first; otherwise setText below would fire it and
            // write this item's text into the item it was attached for.
            this.editText.removeTextChangedListener(textWatcher);
            this.editText.setText(item.getValue());
            // The new watcher closes over this item and is attached only after setText, so loading
            // the stored value does not echo back into the item.
            this.textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Stores the whole current text, including an empty string when the field is
                    // cleared.
                    item.setValue(editable.toString());
                }
            };
            this.editText.addTextChangedListener(textWatcher);
        }
    }

    /**
     * Uses the same watcher handling as free text, plus a hint that shows the configured bounds.
     * The value is stored as raw text; the bounds are only displayed and are not checked in this
     * holder.
     */
    public class NumericFieldHolder extends FormFieldHolder {

        View dividerView;
        private TextWatcher textWatcher;
        EditText editText;
        TextView hintText;

        public NumericFieldHolder(View itemView) {
            super(itemView);
            this.labelView = (TextView) itemView.findViewById(R.id.label);
            this.dividerView = itemView.findViewById(R.id.divider);
            this.editText = (EditText) itemView.findViewById(R.id.label_edit);
            this.hintText = (TextView) itemView.findViewById(R.id.hint_label);
            applyStyle();
        }

        @Override
        public void applyStyle() {
            super.applyStyle();
            styler.applyBorderedSurfaces(Arrays.asList(new TextView[]{editText}));
        }

        public void bind(final JobItem item) {
            super.bind(item);
            editText.removeTextChangedListener(textWatcher);
            editText.setText(item.getValue());
            this.textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    item.setValue(editable.toString());
                }
            };
            editText.addTextChangedListener(textWatcher);

            String hintMessage = "";
            // Integer.MIN_VALUE and Integer.MAX_VALUE mark an open bound; when both are open, the
            // hint view keeps the visibility and text it already has.
            if (item.getMin() == Integer.MIN_VALUE && item.getMax() == Integer.MAX_VALUE) {
                // ignore
            } else {
                hintText.setVisibility(View.VISIBLE);
                if (item.getMin() != Integer.MIN_VALUE) {
                    // Each closed bound appends its translated label and number followed by a
                    // space. With min 1, max 10 and labels reading Min and Max, the result is 'Min
                    // 1 Max 10 '.
                    hintMessage += String.format("%s %d ", translator.getString("job_form.labels.min"), item.getMin());
                }
                if (item.getMax() != Integer.MAX_VALUE) {
                    hintMessage += String.format("%s %d ", translator.getString("job_form.labels.max"), item.getMax());
                }

                hintText.setText(hintMessage);
            }
        }
    }

    /**
     * Maps an integer value between the item's min and max onto a DiscreteSlider whose positions
     * start at zero.
     */
    public class RangeFieldHolder extends FormFieldHolder {

        View dividerView;
        DiscreteSlider slider;

        public RangeFieldHolder(View itemView) {
            super(itemView);
            this.labelView = (TextView) itemView.findViewById(R.id.label);
            this.dividerView = itemView.findViewById(R.id.divider);
            this.slider = (DiscreteSlider) itemView.findViewById(R.id.label_edit);
            applyStyle();
        }

        @Override
        public void applyStyle() {
            super.applyStyle();
            styler.applyBorderedSurfaces(new ArrayList<TextView>());
            slider.setBackdropFillColor(io.aida.plato.util.ImageUtils.withAlpha(styler.textOnCardColor(), 1.0f));
            slider.setBackdropStrokeColor(io.aida.plato.util.ImageUtils.withAlpha(styler.textOnCardColor(), 1.0f));
            BitmapDrawable thumb = new BitmapDrawable(
                    context.getResources(), io.aida.plato.util.ImageUtils.tintedBitmap(context, io.aida.plato.util.ImageUtils.decodeResource(context.getResources(), R.drawable.default_thumb), styler.secondaryColor())
            );

            slider.setThumb(
                    thumb
            );
        }

        public void bind(final JobItem item) {
            super.bind(item);

            String value = item.getValue();
            // With no value, the item is given its min as text, so the form holds a value even if
            // the slider is never moved; the slider's position is not set in that case.
            if (io.aida.plato.util.StringUtils.isNotBlank(value)) {
                // Slider positions are offsets from min: with min 5 and a stored '7', the slider
                // goes to position 2. The stored value must parse as an int, or parseInt throws
                // NumberFormatException.
                slider.setPosition(Integer.parseInt(value) - item.getMin());
            } else {
                // initialize the value to the lowest value
                item.setValue(String.valueOf(item.getMin()));
            }

            // One tick per integer in the inclusive range: min 5 and max 10 give 6 ticks, at
            // positions 0 to 5.
            slider.setTickMarkCount(item.getMax() - item.getMin() + 1);
            slider.setOnDiscreteSliderChangeListener(new DiscreteSlider.OnDiscreteSliderChangeListener() {
                @Override
                public void onPositionChanged(int value) {
                    // Converts back from offset to value: position 3 with min 5 stores '8'.
                    final String newValue = String.valueOf(item.getMin() + value);
                    slider.setPosition(value);
                    item.setValue(newValue);
                }
            });
        }
    }

    /**
     * Shows a date in slash format and stores it as an ISO date string, using the platform
     * DatePickerDialog.
     */
    public class DateFieldHolder extends FormFieldHolder {

        TextView dateText;
        View dividerView;

        public DateFieldHolder(View itemView) {
            super(itemView);
            this.labelView = (TextView) itemView.findViewById(R.id.label);
            this.dividerView = itemView.findViewById(R.id.divider);
            this.dateText = (TextView) itemView.findViewById(R.id.label_edit);
            dateText.setHint(translator.getString("job_form.labels.select_date"));
            applyStyle();
        }

        @Override
        public void applyStyle() {
            super.applyStyle();
            styler.applyBorderedSurfaces(Arrays.asList(new TextView[]{dateText}));
        }

        public void bind(final JobItem item) {
            super.bind(item);

            final String value = item.getValue();
            if (io.aida.plato.util.StringUtils.isNotBlank(value)) {
                Date date = null;
                // Two formats are tried in turn, and each failure is logged to Crashlytics without
                // stopping bind. A successful ISO parse replaces any slash result; if both throw,
                // date stays null and the text is left empty.
                try {
                    date = io.aida.plato.util.DateUtils.parseSlashDate(value);
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }

                try {
                    date = io.aida.plato.util.DateUtils.parseDate(value);
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
                if (date != null) {
                    dateText.setText(io.aida.plato.util.DateUtils.formatSlashDate(date));
                }
            }

            // The listener captures value as it was at bind time, not the item's later value.
            dateText.setOnClickListener(null);
            dateText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts from now and is overwritten by whichever of the two parses succeeds,
                    // in the same order as in bind, so the picker opens on the stored date when
                    // there is one.
                    Date date = new Date();

                    if (io.aida.plato.util.StringUtils.isNotBlank(value)) {

                        try {
                            date = io.aida.plato.util.DateUtils.parseSlashDate(value);
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                        }

                        try {
                            date = io.aida.plato.util.DateUtils.parseDate(value);
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                        }
                    }

                    // Initial picker values convert the other way: getYear() counts years since
                    // 1900, hence the +1900, and getMonth() is already zero-based.
                    new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                            // The deprecated Date constructor takes the year minus 1900 and a
                            // zero-based month, which matches DatePicker's zero-based month, so
                            // only the year needs an offset.
                            Date selected = new Date(year - 1900, month, dayOfMonth);
                            // show it on display
                            dateText.setText(io.aida.plato.util.DateUtils.formatSlashDate(selected));
                            // save it
                            item.setValue(io.aida.plato.util.DateUtils.formatIsoDate(selected));

                        }
                    }, date.getYear() + 1900, date.getMonth(), date.getDate()).show();
                }
            });
        }
    }

    /**
     * Stores a 24-hour time string and displays it in 12-hour form; the picker itself runs in
     * 12-hour mode because its last argument is false.
     */
    public class TimeFieldHolder extends FormFieldHolder {

        View dividerView;
        TextView timeText;

        public TimeFieldHolder(View itemView) {
            super(itemView);
            this.labelView = (TextView) itemView.findViewById(R.id.label);
            this.dividerView = itemView.findViewById(R.id.divider);
            this.timeText = (TextView) itemView.findViewById(R.id.label_edit);
            timeText.setHint(translator.getString("job_form.labels.select_time"));
            applyStyle();
        }

        @Override
        public void applyStyle() {
            super.applyStyle();
            styler.applyBorderedSurfaces(Arrays.asList(new TextView[]{timeText}));
        }

        public void bind(final JobItem item) {
            super.bind(item);

            // This parse is not wrapped in a try, so if parseTime24 throws, the exception leaves
            // bind.
            if (io.aida.plato.util.StringUtils.isNotBlank(item.getValue())) {
                Date date = io.aida.plato.util.DateUtils.parseTime24(item.getValue());
                timeText.setText(io.aida.plato.util.DateUtils.formatTime12(date));
            }

            timeText.setOnClickListener(null);
            timeText.setOnClickListener(v -> showTimePicker(item, v));
        }

        private void showTimePicker(JobItem item, View v) {
            // Falls back to the current time when the value is blank or fails to parse; a failure
            // is logged to Crashlytics.
            Date date = new Date();
            try {
                if (io.aida.plato.util.StringUtils.isNotBlank(item.getValue())) {
                    date = io.aida.plato.util.DateUtils.parseTime24(item.getValue());
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
            }

            // i and i1 are the hour of day (0 to 23) and the minute that the dialog reports,
            // forwarded unchanged to onTimeSet.
            new TimePickerDialog(context, (timePicker, i, i1) -> onTimeSet(item, timePicker, i, i1), date.getHours(), date.getMinutes(), false).show();
        }

        private void onTimeSet(JobItem item, TimePicker timePicker, int i, int i1) {
            // Picker values go straight into the hour and minute arguments: hour 14 and minute 5
            // give a Date whose getHours() is 14 and getMinutes() is 5.
            Date date = new Date(2018, 10, 10, i, i1);// not concerned with the date part than the time part
            timeText.setText(io.aida.plato.util.DateUtils.formatTime12(date));

            // store in 24hour format
            item.setValue(io.aida.plato.util.DateUtils.formatTime24(date));
        }
    }

    /**
     * Uses SlideDateTimePicker, shown through the adapter's fragmentManager, and stores ISO
     * date-time text.
     */
    public class DateTimeFieldHolder extends FormFieldHolder {

        TextView dateText;
        View dividerView;

        public DateTimeFieldHolder(View itemView) {
            super(itemView);
            this.labelView = (TextView) itemView.findViewById(R.id.label);
            this.dividerView = itemView.findViewById(R.id.divider);
            this.dateText = (TextView) itemView.findViewById(R.id.label_edit);
            dateText.setHint(translator.getString("job_form.labels.select_date_time"));
            applyStyle();
        }

        @Override
        public void applyStyle() {
            super.applyStyle();
            styler.applyBorderedSurfaces(Arrays.asList(new TextView[]{dateText}));
        }

        public void bind(final JobItem item) {
            super.bind(item);

            // A blank value parses to the current time, so an empty field still displays now; only
            // the display changes, and the item stays blank until a date is picked.
            Date date = parseDate(item);
            dateText.setText(io.aida.plato.util.DateUtils.formatDayMonthTime(date));

            dateText.setOnClickListener(null);
            dateText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The initial date is parsed again on each click, so the picker opens on the
                    // latest stored value rather than the one seen at bind.
                    new SlideDateTimePicker.SlideDateTimePickerBuilder(fragmentManager).setListener(
                            new DateSelectionListener() {
                                @Override
                                public void onDateSelected(Date date) {
                                    // save to the item
                                    item.setValue(io.aida.plato.util.DateUtils.formatIsoDateTime(date));
                                    // show in view
                                    dateText.setText(io.aida.plato.util.DateUtils.formatDayMonthTime(date));
                                }
                            }
                    ).setInitialDate(parseDate(item)).build().show();
                }
            });


        }

        /**
         * Returns now for a blank value. A non-blank value goes to parseIsoDateTime without a try,
         * so its failures reach the caller.
         */
        private Date parseDate(JobItem item) {
            String dateStr = item.getValue();
            Date date = new Date();

            if (io.aida.plato.util.StringUtils.isNotBlank(dateStr)) {
                date = io.aida.plato.util.DateUtils.parseIsoDateTime(dateStr);
            }
            return date;
        }
    }

    /**
     * Shows the file name and a Picasso preview of a stored image path. Choosing an image is left
     * to whichever subscriber receives the posted JobStatus event.
     */
    public class SelectImageFieldHolder extends FormFieldHolder {

        TextView imageNameText;
        View dividerView;
        ImageView imagePreview;

        public SelectImageFieldHolder(View itemView) {
            super(itemView);
            this.labelView = (TextView) itemView.findViewById(R.id.label);
            this.dividerView = itemView.findViewById(R.id.divider);
            this.imageNameText = (TextView) itemView.findViewById(R.id.label_edit);
            this.imagePreview = (ImageView) itemView.findViewById(R.id.image);
            imageNameText.setHint(translator.getString("job_form.labels.select_or_take_image"));
            applyStyle();
        }

        @Override
        public void applyStyle() {
            super.applyStyle();
            styler.applyBorderedSurfaces(Arrays.asList(new TextView[]{imageNameText}));
        }

        public void bind(final JobItem item) {
            super.bind(item);
            final String path = item.getValue();
            if (io.aida.plato.util.StringUtils.isNotBlank(path)) {
                // The displayed name is the last '/'-separated segment, so 'dir/sub/pic.jpg' shows
                // 'pic.jpg'. split drops trailing empty segments, so 'dir/sub/' shows 'sub'.
                String[] parts = path.split("/");
                String filename = parts[parts.length - 1];
                imageNameText.setText(filename);

                imagePreview.setVisibility(View.VISIBLE);
                Picasso.get()
                        .load(path).into(imagePreview);
            } else {
                // A blank path clears both the name and the preview, so no earlier image stays
                // visible in this row.
                imageNameText.setText("");
                imagePreview.setVisibility(View.GONE);
            }

            imageNameText.setOnClickListener(null);
            imageNameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item object itself travels on the event, so a subscriber can write the
                    // chosen path into it directly.
                    EventBus.getDefault().post(new JobStatus(item, true));
                }
            });
        }
    }

    /**
     * Follows the same display and event flow as SelectImageFieldHolder, differing only in its
     * hint key and in posting JobStatus with false.
     */
    public class PhotoFieldHolder extends FormFieldHolder {

        TextView imageNameText;
        View dividerView;
        ImageView imagePreview;

        public PhotoFieldHolder(View itemView) {
            super(itemView);
            this.labelView = (TextView) itemView.findViewById(R.id.label);
            this.dividerView = itemView.findViewById(R.id.divider);
            this.imageNameText = (TextView) itemView.findViewById(R.id.label_edit);
            this.imagePreview = (ImageView) itemView.findViewById(R.id.image);
            imageNameText.setHint(translator.getString("job_form.labels.take_image"));
            applyStyle();
        }

        @Override
        public void applyStyle() {
            super.applyStyle();
            styler.applyBorderedSurfaces(Arrays.asList(new TextView[]{imageNameText}));
        }

        public void bind(final JobItem item) {
            super.bind(item);
            final String path = item.getValue();
            if (io.aida.plato.util.StringUtils.isNotBlank(path)) {
                String[] parts = path.split("/");
                String filename = parts[parts.length - 1];
                imageNameText.setText(filename);

                imagePreview.setVisibility(View.VISIBLE);
                Picasso.get()
                        .load(path).into(imagePreview);
            } else {
                imageNameText.setText("");
                imagePreview.setVisibility(View.GONE);
            }

            imageNameText.setOnClickListener(null);
            imageNameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new JobStatus(item, false));
                }
            });
        }
    }

    /**
     * Shows a location string and asks for a new one by posting a JobWrapper event, with a
     * progress bar marking the request as pending.
     */
    public class LocationFieldHolder extends FormFieldHolder {

        TextView locationText;
        View dividerView;
        final ProgressBar locationProgress;

        public LocationFieldHolder(View itemView) {
            super(itemView);
            this.labelView = (TextView) itemView.findViewById(R.id.label);
            this.dividerView = itemView.findViewById(R.id.divider);
            this.locationProgress = (ProgressBar) itemView.findViewById(R.id.location_fetch_indicator);
            this.locationText = (TextView) itemView.findViewById(R.id.label_edit);
            locationText.setHint(translator.getString("job_form.labels.select_location"));
            applyStyle();
        }

        @Override
        public void applyStyle() {
            super.applyStyle();
            styler.applyBorderedSurfaces(Arrays.asList(new TextView[]{locationText}));
        }

        public void bind(final JobItem item) {
            super.bind(item);
            final String value = item.getValue();
            // Every bind hides the progress bar, so a rebind is what ends the waiting state.
            locationProgress.setVisibility(View.GONE);
            if (io.aida.plato.util.StringUtils.isNotBlank(value)) {
                locationText.setText(value);
            }

            locationText.setOnClickListener(null);
            locationText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click while the progress bar is showing is ignored, so at most one event
                    // is posted until the next bind hides it.
                    if (locationProgress.getVisibility() != View.VISIBLE) {
                        locationProgress.setVisibility(View.VISIBLE);
                        EventBus.getDefault().post(new JobWrapper(item));
                    }
                }
            });
        }
    }


    /**
     * A single-choice spinner whose options are narrowed to the ids listed in an attribute of the
     * current user, looked up by the item's key.
     */
    public class FilteredSelectFieldHolder extends FormFieldHolder {

        SingleSpinner spinner;
        View dividerView;

        public FilteredSelectFieldHolder(View itemView) {
            super(itemView);
            this.labelView = (TextView) itemView.findViewById(R.id.label);
            this.dividerView = itemView.findViewById(R.id.divider);
            this.spinner = (SingleSpinner) itemView.findViewById(R.id.label_edit);
            spinner.setHint(translator.getString("job_form.labels.select_one"));
            applyStyle();
        }

        @Override
        public void applyStyle() {
            super.applyStyle();
            styler.applyBorderedSurfaces(Arrays.asList(new TextView[]{spinner}));
        }

        public void bind(final JobItem item) {
            super.bind(item);
            final NamedEntityList options = item.getOptions();
            final String value = item.getValue();

            // Everything below runs inside the action handed to LoginGuard.runIfLoggedIn, so the
            // spinner is populated only when that action is executed.
            LoginGuard.runIfLoggedIn(context, session, new io.aida.plato.util.Action() {
                @Override
                public void execute() {
                    final ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);

                    UserApiClient userApiClient = new UserApiClient(context, session);

                    // The user attribute named by the item's key is read as a comma-separated list
                    // of allowed option ids, for example 'a,c'.
                    String filter = userApiClient.getCurrentUser().getAttribute(item.getKey());

                    // Pattern.quote makes the comma a literal split pattern. Spaces are not
                    // trimmed, so 'a, c' yields 'a' and ' c'.
                    final String[] selectables = filter.split(Pattern.quote(","));
                    // show only the selectables
                    final List<NamedEntity> list = Filters.filter(options, new Predicate<NamedEntity>() {
                        @Override
                        public boolean test(NamedEntity item) {
                            // Inside this predicate, item is the NamedEntity parameter, shadowing
                            // the JobItem. With options a, b, c and allowed ids 'a,c', the list
                            // keeps a and c in options order.
                            for (String selectable : selectables) {
                                if (item.getId().equals(selectable)) {
                                    return true;
                                }
                            }
                            return false;
                        }
                    });

                    for (NamedEntity selectable : list) {
                        adapter.add(selectable.getName());
                    }

                    // The spinner index refers to the filtered list, not to options, so picking
                    // index 1 in that example stores 'c'. Unlike the other select holders, this
                    // one does not call notifyDataSetChanged after saving.
                    spinner.setAdapter(adapter, new SingleSpinner.SingleSelectionListener() {
                        @Override
                        public void onItemSelected(int index) {
                            String value = list.get(index).getId();
                            // save it
                            item.setValue(value);
                        }
                    });

                    // The stored selection is restored only when its id is among the allowed
                    // options.
                    if (io.aida.plato.util.StringUtils.isNotBlank(value)) {
                        for (int i = 0; i < list.size(); i++) {
                            String id = list.get(i).getId();
                            if (value.equals(id)) {
                                spinner.setSelected(i);
                                break;
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * A single-choice spinner over all of the item's options, storing the id of the chosen option.
     */
    public class SingleSelectFieldHolder extends FormFieldHolder {

        SingleSpinner singleSpinner;
        View dividerView;

        public SingleSelectFieldHolder(View itemView) {
            super(itemView);
            this.labelView = (TextView) itemView.findViewById(R.id.label);
            this.dividerView = itemView.findViewById(R.id.divider);
            this.singleSpinner = (SingleSpinner) itemView.findViewById(R.id.label_edit);
            singleSpinner.setHint(translator.getString("job_form.labels.select_one"));
            applyStyle();
        }

        @Override
        public void applyStyle() {
            super.applyStyle();
            styler.applyBorderedSurfaces(Arrays.asList(new TextView[]{singleSpinner}));
        }

        public void bind(final JobItem item) {
            super.bind(item);
            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);
            final NamedEntityList options = item.getOptions();
            final String value = item.getValue();

            // Names are added in options order, so a spinner index maps directly onto options.
            for (NamedEntity option : options) {
                adapter.add(option.getName());
            }


            singleSpinner.setAdapter(adapter, new SingleSpinner.SingleSelectionListener() {
                @Override
                public void onItemSelected(int index) {
                    String value = options.get(index).getId();
                    // save it
                    item.setValue(value);
                    // Refreshes the whole adapter so visibleFields runs again, passing the full
                    // list to each item's isVisible, now with this new value in place.
                    notifyDataSetChanged();
                }
            });

            // Selects the first option whose id equals the stored value; a value that matches no
            // id leaves the selection untouched here.
            if (io.aida.plato.util.StringUtils.isNotBlank(value)) {
                for (int i = 0; i < options.size(); i++) {
                    if (value.equals(options.get(i).getId())) {
                        singleSpinner.setSelected(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Stores several option ids as one comma-separated string, in option order.
     */
    public class MultiSelectFieldHolder extends FormFieldHolder {

        MultiSpinner multiSpinner;
        View dividerView;

        public MultiSelectFieldHolder(View itemView) {
            super(itemView);
            this.labelView = (TextView) itemView.findViewById(R.id.label);
            this.dividerView = itemView.findViewById(R.id.divider);
            this.multiSpinner = (MultiSpinner) itemView.findViewById(R.id.label_edit);
            multiSpinner.setHint(translator.getString("job_form.labels.select_one_or_more"));
            applyStyle();
        }

        @Override
        public void applyStyle() {
            super.applyStyle();
            styler.applyBorderedSurfaces(Arrays.asList(new TextView[]{multiSpinner}));
        }

        public void bind(final JobItem item) {
            super.bind(item);
            final NamedEntityList options = item.getOptions();

            final String value = item.getValue();

            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);
            for (NamedEntity option : options) {
                adapter.add(option.getName());
            }

            // initial selected state
            boolean[] selected = new boolean[options.size()];
            // convert from comma separated to id list
            List<String> ids = Arrays.asList(value.split(Pattern.quote(",")));

            // Splitting an empty value still yields one empty id, so this check is false only for
            // a value made entirely of commas. As an example, '2,5' with option ids 1, 2 and 5
            // marks the second and third entries.
            if (value.split(Pattern.quote(",")).length > 0) {
                for (int i = 0; i < options.size(); i++) {
                    selected[i] = ids.contains(options.get(i).getId());
                }
            }

            multiSpinner.setAdapter(adapter, false, new MultiSpinner.MultiSelectionListener() {
                @Override
                public void onItemsSelected(boolean[] selected) {
                    // derive comma separated value from selected options
                    boolean[] isSelected = multiSpinner.getSelected();
                    // The listener's own argument is not used; the flags are read from
                    // multiSpinner.getSelected() and joined in option order. With ids 2 and 5
                    // selected this gives '2,5', and with none selected an empty string.
                    String newValue = "";
                    for (int i = 0; i < options.size(); i++) {
                        if (isSelected[i]) {
                            if (io.aida.plato.util.StringUtils.isEmpty(newValue)) {
                                newValue = options.get(i).getId();
                            } else {
                                newValue = newValue + "," + options.get(i).getId();
                            }
                        }
                    }

                    item.setValue(newValue);
                    // As in the single select, this refreshes the adapter so that visibility is
                    // recomputed against the new value.
                    notifyDataSetChanged();
                }
            });

            // The initial flags are applied after setAdapter; the array is sized to the option
            // count, matching the adapter built above.
            multiSpinner.setSelected(selected);
        }
    }

    /**
     * A header row for a group of fields that shows only the label, with the star hidden when the
     * holder is created.
     */
    public class FieldGroupHolder extends FormFieldHolder {

        private final TextView starView;

        public FieldGroupHolder(View itemView) {
            super(itemView);
            this.labelView = (TextView) itemView.findViewById(R.id.label);
            this.starView = (TextView) itemView.findViewById(R.id.star);
            starView.setVisibility(View.GONE);
            applyStyle();
        }

        @Override
        public void applyStyle() {
            super.applyStyle();
            // Passes the label in the second list, where the base applyStyle passes it in the
            // first.
            styler.applyCardAndTexts(itemView, new ArrayList<TextView>(), Arrays.asList(new TextView[] {labelView}));
        }

        public void bind(final JobItem item) {
            // super.bind also sets the star's visibility from isRequired, so a required group
            // shows the star even though the constructor hid it; the label is then set a second
            // time with the same text.
            super.bind(item);

            labelView.setText(item.getLabel());
        }
    }

    /**
     * Base class for every field holder, owning the label and the required star. Layouts used with
     * it need a view with id star, since bind looks it up and sets its visibility.
     */
    public class FormFieldHolder extends io.aida.plato.activities.base.BaseViewHolder {

        TextView labelView;

        /**
         * Does not call applyStyle itself. Each subclass calls it at the end of its own
         * constructor, after assigning the view fields that its override reads.
         */
        public FormFieldHolder(View itemView) {
            super(itemView);
            // Every holder opts out of recycling, so RecyclerView does not reuse a holder for a
            // different item.
            setIsRecyclable(false);
        }

        public void applyStyle() {
            styler.applyCardAndTexts(itemView, Arrays.asList(new TextView[]{labelView}), new ArrayList<TextView>());
        }

        /**
         * Subclasses call this first and then fill their own views.
         */
        public void bind(final JobItem item) {
            labelView.setText(item.getLabel());
            if (!item.isRequired()) {
                itemView.findViewById(R.id.star).setVisibility(View.INVISIBLE);
            } else {
                itemView.findViewById(R.id.star).setVisibility(View.VISIBLE);
            }
        }
    }
}
