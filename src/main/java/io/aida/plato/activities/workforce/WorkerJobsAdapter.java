/*
 * Binds a list of jobs to card rows in a RecyclerView and opens a job's detail screen when a card
 * is tapped. The constructor reads the feature's workforce flags, tints the icons once, and builds
 * the offline job log and the user client that binding relies on. For each row, bindJob may swap
 * the listed job for a locally modified copy taken from the offline log. It then fills in the
 * description, date, state and address, and, inside a guarded action, the distance from the
 * current user's home. Each JobViewHolder keeps the job it last showed, so a tap passes that same
 * copy to the detail activity.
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

import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.base.BaseViewHolder;
import io.aida.plato.activities.base.StringResolver;
import io.aida.plato.activities.base.ThemeStyler;
import io.aida.plato.components.e.DistanceCalculator;
import io.aida.plato.components.feed.CollectionAdapter;
import io.aida.plato.components.feed.EndlessScrollListener;
import io.aida.plato.model.Feature;
import io.aida.plato.model.Job;
import io.aida.plato.model.JobConfig;
import io.aida.plato.model.JobFieldList;
import io.aida.plato.model.JobList;
import io.aida.plato.model.OfflineJobEntry;
import io.aida.plato.model.User;
import io.aida.plato.repository2.JobLogUploader;
import io.aida.plato.repository2.OrganisationService;
import io.aida.plato.repository2.UserApiClient;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.util.Action;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.LoginGuard;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.json.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;

public class WorkerJobsAdapter extends CollectionAdapter {

    private OrganisationLevel session;
    private Context context;
    private String featureId;
    private final ThemeStyler headerStyle;
    private final LayoutInflater inflater;
    /**
     * Used only to fetch the current user during binding, so the distance row can be measured from
     * that user's home location.
     */
    private final UserApiClient locationHelper;
    private final Bitmap locationIcon;
    private final Bitmap clockIcon;
    private final Bitmap homeIcon;
    private final StringResolver labels;
    /**
     * Offline job log for this feature; bindJob reads its entries by job key, but only when
     * offline transitions are switched on.
     */
    private final JobLogUploader transitions;
    private final WorkforceConfig config;
    private JobConfig jobsData;
    /**
     * Editable default fields of the job configuration; its hasLocationState decides, for each job
     * state, whether the address row may show.
     */
    private JobFieldList jobSettings;

    public WorkerJobsAdapter(Context context, JobList items,
                             final OrganisationLevel session, String featureId, JobConfig jobsData,
                             EndlessScrollListener endlessScrollListener, View emptyListLayout) {
        super(context, session, items, endlessScrollListener, emptyListLayout);
        this.context = context;
        this.session = session;
        this.featureId = featureId;
        this.jobsData = jobsData;

        headerStyle = new ThemeStyler(context, session);

        // Tinted with the text-on-card colour so the icons match the card text; built once here
        // and shared by every holder.
        locationIcon = ImageUtils.tintedBitmap(context, R.drawable.location_black_filled, headerStyle.textOnCardColor());
        clockIcon = ImageUtils.tintedBitmap(context, R.drawable.clock_selected, headerStyle.textOnCardColor());
        homeIcon = ImageUtils.tintedBitmap(context, R.drawable.home_selected, headerStyle.textOnCardColor());

        jobSettings = jobsData.getEditableDefaultFields();
        labels = new StringResolver(context, session);
        this.inflater = LayoutInflater.from(context);

        // The flags such as show_time and offline_transitions come from the feature's own config,
        // not from the jobsData passed in.
        Feature feature = new OrganisationService(context, session).current().getFeatureById(featureId);
        config = new WorkforceConfig(feature.getConfig());
        transitions = new JobLogUploader(context, featureId, session, false);
        locationHelper = new UserApiClient(context, session);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createJobViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder ignores viewType and only ever creates a
        // JobViewHolder.
        bindJob((JobViewHolder) holder, position);
    }

    public JobViewHolder createJobViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        return new JobViewHolder(inflater.inflate(R.layout.job_card, parent, false));
    }

    public void bindJob(final JobViewHolder holder, final int position) {
        // position indexes the base adapter's visible items, not the full JobList.
        Job job = (Job)getVisibleItems().get(position);
        holder.job = job;

        // Holders are recycled, so the optional rows are hidden first and shown again only when
        // this job needs them.
        holder.timeView.setVisibility(View.GONE);
        holder.pendingSyncView.setVisibility(View.GONE);

        if (config.getOfflineTransitions()) {
            int modifiedCount = 0;
            // Every entry for the job key is scanned. When several are modified, the last one
            // becomes the displayed job and the count covers all of them; for example, two
            // modified entries show the later copy with "Pending Sync - 2".
            for (OfflineJobEntry entry : transitions.getItem(job.getJobKey())) {
                if (entry == null)
                    continue;

                // show the locally modified copy of the job while it waits to be synced
                if (entry.isModified()) {
                    // The stored job is turned into a string and parsed back, which builds a new
                    // Job for this row.
                    holder.job = new Job(JsonParser.parse(entry.getJob().toString()));
                    // job is reassigned as well, so the date, state and address checks below also
                    // use the modified copy.
                    job = holder.job;
                    modifiedCount++;
                }
            }

            if (modifiedCount != 0) {
                holder.pendingSyncView.setVisibility(View.VISIBLE);
                holder.pendingSyncView.setText("Pending Sync - " + modifiedCount);
            }
        }


        if (StringUtils.isNotBlank(holder.job.getDescription())) {
            holder.descriptionView.setVisibility(View.VISIBLE);
            holder.descriptionView.setText(holder.job.getDescription());
        } else {
            holder.descriptionView.setVisibility(View.GONE);
        }

        // The formats are built per bind in the default locale; a time of 15:05 on 7 March shows
        // as "3:05 PM", "07" and "Mar".
        SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a");
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd");
        SimpleDateFormat monthFormat = new SimpleDateFormat("MMM");

        if (config.getShowTime()) {
            holder.timeView.setVisibility(View.VISIBLE);
            holder.timeView.setText(timeFormat.format(job.getTime()));
        }

        // Date and month are always filled in; only the time depends on show_time.
        holder.dateView.setText(dateFormat.format(job.getTime()));
        holder.monthView.setText(monthFormat.format(job.getTime()));

        holder.jobIdView.setText(job.getDisplayId());
        holder.jobTypeView.setText(job.getCategory().getTitle());
        holder.jobStateView.setText(job.getState().getTitle());

        //hide default state
        if (job.getState().isDefaultState()) {
            holder.jobStateView.setVisibility(View.GONE);
        } else {
            holder.jobStateView.setVisibility(View.VISIBLE);
        }

        // The address row needs both a non-blank address and a state that jobSettings marks as a
        // location state, so a blank address stays hidden even in such a state.
        if (StringUtils.isNotBlank(holder.job.getAddress()) && jobSettings.hasLocationState(job.getState())) {
            holder.locationContainer.setVisibility(View.VISIBLE);
            holder.locationTitle.setText(holder.job.getAddress());
        } else {
            holder.locationContainer.setVisibility(View.GONE);
        }

        // The distance row is handled only in these two actions: the first may show it, and the
        // fallback always hides it.
        LoginGuard.runOrFallback(context, session, new Action() {
            @Override
            public void execute() {

                User attendee = locationHelper.getCurrentUser();

                // All three conditions must hold; otherwise the row is hidden, so a recycled card
                // does not keep an earlier job's distance.
                if (holder.job.hasLocation() && holder.job.getLocation().hasCoordinates() && attendee.getHomeLocation() != null) {
                    holder.distanceContainer.setVisibility(View.VISIBLE);

                    float distanceKm = DistanceCalculator.haversineDistance(holder.job.getLocation().getLatitude(), holder.job.getLocation().getLongitude(), attendee.getHomeLocation().getLatitude(), attendee.getHomeLocation().getLongitude());

                    // Values above 1000 are divided by 1000 and labelled "km"; smaller ones are
                    // shown unchanged with "m". For example, 2500 gives "2.50 km" and 640 gives
                    // "640.00 m", with the decimal separator taken from the default locale.
                    if(distanceKm > 1000) {
                        holder.distanceTitle.setText(String.format("%.2f", distanceKm/1000) + " km");
                    } else {
                        holder.distanceTitle.setText(String.format("%.2f", distanceKm) + " m");
                    }
                }else {
                    holder.distanceContainer.setVisibility(View.GONE);
                }
            }
        }, new Action() {
            @Override
            public void execute() {
                holder.distanceContainer.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Looks up the card's views once, wires the tap to the detail screen and applies the theme;
     * bindJob fills in the content for each position.
     */
    public class JobViewHolder extends BaseViewHolder {

        /**
         * Set on every bind and may be the offline-modified copy; the click listener reads it at
         * tap time, so the detail screen gets the job the card shows.
         */
        public Job job;
        private final View itemView;
        public final TextView descriptionView;
        public final TextView timeView;
        public final TextView dateView;
        public final TextView monthView;

        public final View locationContainer;
        public final ImageView locationIconView;
        public final TextView locationTitle;

        public final View distanceContainer;
        public final ImageView distanceIconView;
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
            this.descriptionView = (TextView) itemView.findViewById(R.id.description);
            this.timeView = (TextView) itemView.findViewById(R.id.time);
            this.dateView = (TextView) itemView.findViewById(R.id.date);
            this.monthView = (TextView) itemView.findViewById(R.id.month);

            this.locationContainer = itemView.findViewById(R.id.location_container);
            this.locationIconView = (ImageView) itemView.findViewById(R.id.location);
            this.locationTitle = (TextView) itemView.findViewById(R.id.location_title);

            this.distanceContainer = itemView.findViewById(R.id.distance_container);
            this.distanceIconView = (ImageView) itemView.findViewById(R.id.distance);
            this.distanceTitle = (TextView) itemView.findViewById(R.id.distance_title);

            this.separator = itemView.findViewById(R.id.separator);
            this.verticalSeparator = itemView.findViewById(R.id.vertical_separator);
            this.jobIdView = (TextView) itemView.findViewById(R.id.job_id);
            this.jobIdLabel = (TextView) itemView.findViewById(R.id.job_id_label);
            this.jobTypeView = (TextView) itemView.findViewById(R.id.job_type);
            this.jobStateView = (TextView) itemView.findViewById(R.id.job_state);
            this.pendingSyncView = (TextView) itemView.findViewById(R.id.pending_sync);

            // Resolved once per holder from the label key, so it is the same on every row.
            jobIdLabel.setText(labels.getString("jobs.labels.job_id"));

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The detail activity receives the level, the feature id, the job key and the
                    // whole job as its toString text.
                    Intent intent = new Intent(context, WorkerJobModalActivity.class);
                    new IntentBuilder(intent)
                            .putParcelable("level", session)
                            .putString("feature_id", featureId)
                            .putString("item_id", job.getJobKey())
                            .putString("item", job.toString())
                            .apply();
                    context.startActivity(intent);
                }
            });
            // Theme colours are applied once when the holder is created, not on each bind, and
            // stay in place across recycling.
            applyThemeColors();
        }

        public void applyThemeColors() {
            headerStyle.applyCardAndTexts(itemView, Arrays.asList(
                    descriptionView,
                    timeView,
                    dateView,
                    monthView,
                    locationTitle,
                    jobIdView,
                    jobIdLabel,
                    distanceTitle,
                    pendingSyncView
            ), new ArrayList<TextView>());

            headerStyle.applyOutlinedText(jobStateView);

            jobIdLabel.setAlpha(0.5f);
            // jobTypeView is not in the list above, so it gets the secondary colour here instead.
            jobTypeView.setTextColor(headerStyle.secondaryColor());


            locationIconView.setImageBitmap(locationIcon);
            // The distance row shows the home icon because the distance is measured from the
            // user's home location.
            distanceIconView.setImageBitmap(homeIcon);

            separator.setBackgroundColor(headerStyle.textOnCardColor());
            verticalSeparator.setBackgroundColor(headerStyle.textOnCardColor());

            // Set after applyCardAndTexts, so this secondary colour replaces any text colour that
            // call gave pendingSyncView.
            pendingSyncView.setTextColor(headerStyle.secondaryColor());

        }
    }
}
