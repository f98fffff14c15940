/*
 * Feeds a RecyclerView with job cards built from the adapter's visible DatedEntry items. The
 * constructor prepares theme-tinted icons, the read-only field rules, the feature's
 * WorkforceConfig and a JobLogUploader that holds offline edits. bindJob takes each entry and,
 * when offline transitions are enabled, replaces it with a locally modified copy before filling in
 * the description, time, date, ID, category, state and address. Each JobViewHolder keeps the job
 * it last showed, and tapping the card opens CustomerJobModalActivity with that job serialised
 * into the intent.
 */
package io.aida.plato.activities.workforce;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import io.aida.plato.model.DatedEntry;
import io.aida.plato.model.DatedEntryList;
import io.aida.plato.model.Feature;
import io.aida.plato.model.JobConfig;
import io.aida.plato.model.JobFieldList;
import io.aida.plato.model.OfflineJobEntry;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.base.BaseViewHolder;
import io.aida.plato.activities.base.StringResolver;
import io.aida.plato.activities.base.ThemeStyler;
import io.aida.plato.components.feed.CollectionAdapter;
import io.aida.plato.components.feed.EndlessScrollListener;
import io.aida.plato.repository2.JobLogUploader;
import io.aida.plato.repository2.OrganisationService;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.json.JsonParser;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;

public class JobListAdapter extends CollectionAdapter {

    /**
     * fields supplies the read-only field rules used to decide whether a job's address is shown.
     */
    public JobListAdapter(Context context, DatedEntryList dataSet, OrganisationLevel session, String featureId, JobConfig fields, EndlessScrollListener endlessScrollListener, View loadProgress) {
        super(context, session, dataSet, endlessScrollListener, loadProgress);
        this.context = context;
        this.session = session;
        this.featureId = featureId;
        theme = new ThemeStyler(context, session);
        // Icons are tinted once per adapter with the card text colour and shared by every view
        // holder.
        locationIcon = ImageUtils.tintedBitmap(context, R.drawable.location_black_filled, theme.textOnCardColor());
        clockIcon = ImageUtils.tintedBitmap(context, R.drawable.clock_selected, theme.textOnCardColor());
        homeIcon = ImageUtils.tintedBitmap(context, R.drawable.home_selected, theme.textOnCardColor());
        accessChecker = fields.getReadOnlyDefaultFields();

        localizer = new StringResolver(context, session);
        inflater = LayoutInflater.from(context);
        OrganisationService organisationService = new OrganisationService(this.context, session);
        // The feature's config drives showTime and offline transitions for every card.
        Feature feature = organisationService.current().getFeatureById(featureId);
        itemList = new WorkforceConfig(feature.getConfig());
        jobLogUploader = new JobLogUploader(this.context, featureId, session, false);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is one view type, so viewType is ignored.
        return createJobViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindJob((JobViewHolder) holder, position);
    }

    public JobViewHolder createJobViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.job_card, parent, false);
        JobViewHolder viewHolder = new JobViewHolder(view);
        return viewHolder;
    }

    public void bindJob(JobViewHolder holder, int position) {
        // The position indexes the adapter's visible items, which the base class manages.
        DatedEntry entry = (DatedEntry) getVisibleItems().get(position);
        holder.job = entry;

        // Each stored offline record for the job key is checked in order; a modified record
        // replaces entry with a copy parsed from its JSON. A later unmodified record sets
        // holder.job back to entry, which by then is that copy, so holder.job always ends up equal
        // to entry.
        if(itemList.getOfflineTransitions()){
            for (OfflineJobEntry offlineEntry : jobLogUploader.getItem(entry.getJobKey())) {
                if(offlineEntry != null && offlineEntry.isModified()){
                    DatedEntry offlineUpdatedEntry = new DatedEntry(JsonParser.parse(offlineEntry.getJob().toString()));
                    holder.job = offlineUpdatedEntry;
                    entry = offlineUpdatedEntry;
                } else {
                    holder.job = entry;
                }
            }
        }

        // Blank descriptions collapse the row with GONE instead of leaving an empty line.
        if (StringUtils.isNotBlank(entry.getDescription())) {
            holder.descriptionView.setVisibility(View.VISIBLE);
            holder.descriptionView.setText(entry.getDescription());
        } else {
            holder.descriptionView.setVisibility(View.GONE);
        }

        // Formatters use the default locale; for example a 15:05 time renders as "3:05 PM", day
        // "07" and month "Mar".
        SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a");
        SimpleDateFormat dayFormat = new SimpleDateFormat("dd");
        SimpleDateFormat monthFormat = new SimpleDateFormat("MMM");
        // The time row is only made visible here; nothing in this method hides it.
        if (itemList.getShowTime()) {
            holder.timeView.setVisibility(View.VISIBLE);
            holder.timeView.setText(timeFormat.format((entry.getTime())));
        }
        holder.dateView.setText(dayFormat.format((entry.getTime())));
        holder.monthView.setText(monthFormat.format((entry.getTime())));
        holder.jobIdView.setText(entry.getDisplayId());
        holder.jobTypeView.setText(entry.getCategory().getTitle());
        holder.jobStateView.setText(entry.getState().getTitle());
        holder.jobStateView.setVisibility(View.VISIBLE);


        // The address is shown only if it is non-blank and the read-only field rules allow
        // location for the job's current state.
        if (StringUtils.isNotBlank(entry.getAddress()) && accessChecker.hasLocationState(entry.getState())) {
            holder.locationContainer.setVisibility(View.VISIBLE);
            holder.locationTitle.setText(entry.getAddress());
        } else {
            holder.locationContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Bound views and theme resources shared by all holders created by this adapter.
     */
    private final StringResolver localizer;
    private final LayoutInflater inflater;
    private JobFieldList accessChecker;
    private Context context;
    private OrganisationLevel session;
    private String featureId;
    private final Bitmap locationIcon;
    private final Bitmap clockIcon;
    private final Bitmap homeIcon;
    private final ThemeStyler theme;
    private final WorkforceConfig itemList;
    private final JobLogUploader jobLogUploader;

    /**
     * job is rewritten on every bind, so a recycled holder always describes the card it currently
     * shows.
     */
    public class JobViewHolder extends BaseViewHolder {
        public DatedEntry job;
        private final View itemView;

        public final TextView descriptionView;
        public final TextView timeView;
        public final TextView dateView;
        public final TextView monthView;
        public final View locationContainer;
        public final ImageView locationImage;
        public final TextView locationTitle;
        public final View distanceContainer;
        public final ImageView distanceImage;
        public final TextView distanceTitle;
        private final View separator;
        private final View verticalSeparator;
        public final TextView jobIdView;
        public final TextView jobIdLabel;
        public final TextView jobTypeView;
        public final TextView jobStateView;
        public final TextView pendingSyncView;

        public JobViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            descriptionView = (TextView) itemView.findViewById(R.id.description);
            timeView = (TextView) itemView.findViewById(R.id.time);
            dateView = (TextView) itemView.findViewById(R.id.date);
            monthView = (TextView) itemView.findViewById(R.id.month);
            locationContainer = itemView.findViewById(R.id.location_container);
            locationImage = (ImageView) itemView.findViewById(R.id.location);
            locationTitle = (TextView) itemView.findViewById(R.id.location_title);
            distanceContainer = itemView.findViewById(R.id.distance_container);
            distanceImage = (ImageView) itemView.findViewById(R.id.distance);
            distanceTitle = (TextView) itemView.findViewById(R.id.distance_title);
            separator = itemView.findViewById(R.id.separator);
            verticalSeparator = itemView.findViewById(R.id.vertical_separator);
            jobIdView = itemView.findViewById(R.id.job_id);
            jobIdLabel = itemView.findViewById(R.id.job_id_label);
            jobTypeView = itemView.findViewById(R.id.job_type);
            jobStateView = itemView.findViewById(R.id.job_state);
            pendingSyncView = itemView.findViewById(R.id.pending_sync);

            // The label text does not depend on the job, so it is set once when the holder is
            // created.
            jobIdLabel.setText(localizer.getString("jobs.labels.job_id"));

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // job is read when the tap happens, so the modal gets the entry from the
                    // latest bind, including any offline copy.
                    Intent intent = new Intent(context, CustomerJobModalActivity.class);
                    IntentBuilder builder = new IntentBuilder(intent);
                    builder.putParcelable("level", session)
                            .putString("feature_id", featureId)
                            .putString("item_id", job.getJobKey())
                            .putString("item", job.toString())
                            .apply();
                    context.startActivity(intent);
                }
            });

            applyColors();
        }

        public void applyColors() {
            // The empty list passed last leaves no text views for the second group.
            theme.applyCardAndTexts(itemView, Arrays.asList(descriptionView, timeView, dateView, monthView, locationTitle, jobIdView, jobIdLabel,distanceTitle,pendingSyncView), new ArrayList<TextView>());
            theme.applyOutlinedText(jobStateView);
            jobIdLabel.setAlpha(0.5f);

            jobTypeView.setTextColor(theme.secondaryColor());
            locationImage.setImageBitmap(locationIcon);
            distanceImage.setImageBitmap(homeIcon);
            separator.setBackgroundColor(theme.textOnCardColor());
            verticalSeparator.setBackgroundColor(theme.textOnCardColor());
            pendingSyncView.setTextColor(theme.secondaryColor());

            // The distance row is always hidden.
            distanceContainer.setVisibility(View.GONE);
        }
    }
}
