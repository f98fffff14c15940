/*
 * Shows apps as grid cards and turns a tap into either opening that app or starting a new job. An
 * entry whose id is "-1" is drawn as a create-app tile with a tinted placeholder icon and a label.
 * Tapping it looks up the current organisation's Workforce feature and opens the job editor once a
 * JobConfig with an initial transition is available, first from cache and otherwise from a load.
 * Tapping any other app starts PreSplashActivity with that app's organisation level.
 */
package io.aida.plato.activities.container.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.base.BaseViewHolder;
import io.aida.plato.activities.base.StringResolver;
import io.aida.plato.activities.base.ThemeStyler;
import io.aida.plato.activities.container.splash.PreSplashActivity;
import io.aida.plato.activities.workforce.EditAdditionalJobFieldsActivity;
import io.aida.plato.model.App;
import io.aida.plato.model.AppList;
import io.aida.plato.model.Feature;
import io.aida.plato.model.Job;
import io.aida.plato.model.JobConfig;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.repository2.JobsConfigurationRepository;
import io.aida.plato.repository2.OrganisationService;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.ImageUtils;

import java.util.Arrays;

import org.json.JSONObject;

public class AppGridAdapter extends RecyclerView.Adapter<AppGridAdapter.AppViewHolder> {

    private final AppList apps;

    private final ThemeStyler styler;
    private final LayoutInflater inflater;
    private Context context;
    private OrganisationLevel level;
    private final Bitmap placeholderIcon;
    private final StringResolver labels;

    public AppGridAdapter(Context context, AppList apps, OrganisationLevel level, String storeId) {
        this.apps = apps;
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.level = level;
        this.styler = new ThemeStyler(context, level);

        // Tinted once with the theme's secondary color and shared by every create-app tile.
        placeholderIcon = ImageUtils.tintedBitmap(context, R.drawable.new_app, styler.secondaryColor());

        labels = new StringResolver(context, level);
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        bindApp(holder, position);
    }

    public AppViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        final View view = inflater.inflate(R.layout.sub_organisation_grid_card, parent, false);
        AppViewHolder holder = new AppViewHolder(view);
        return holder;

    }

    public void bindApp(AppViewHolder holder, int position) {
        App app = apps.get(position);

        // The "-1" id marks the create-app entry, which gets the placeholder and a label instead
        // of a remote icon, name and description.
        if(app.getId().equals("-1")) {
            holder.iconView.setImageBitmap(placeholderIcon);
            holder.titleView.setText(labels.getString("container.labels.create_app"));
        } else {
            // Picasso loads the icon URL asynchronously into the holder's image view.
            Picasso.get().load(app.getInfo().getIconUrl()).into(holder.iconView);
            holder.titleView.setText(app.getName());
            holder.shortDescView.setText(app.getInfo().getShortDesc());
        }

        // Stored for the click handler, which branches on this app rather than on a position.
        holder.app = app;
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    public class AppViewHolder extends BaseViewHolder {
        public final TextView titleView;
        public final TextView shortDescView;
        public final ImageView iconView;
        public App app;
        public final View titleCard;
        private final View card;

        public AppViewHolder(View v) {
            super(v);
            this.titleView = (TextView) v.findViewById(R.id.title);
            this.shortDescView = (TextView) v.findViewById(R.id.short_desc);
            this.titleCard = v.findViewById(R.id.title_card);
            this.card = v.findViewById(R.id.card);
            this.iconView = (ImageView) v.findViewById(R.id.app_icon);

            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(app.getId().equals("-1")) {
                        // Uses the adapter's level, not the tapped entry's, to find the current
                        // organisation.
                        OrganisationService organisationService = level.createStore(context);
                        App organisation = organisationService.current();
                        Feature workforceFeature = organisation.getFeatureByType("Workforce");

                        // Without a Workforce feature the tap does nothing.
                        if(workforceFeature != null) {
                            JobsConfigurationRepository jobsConfiguration = new JobsConfigurationRepository(context, workforceFeature.getId(), level);
                            JobConfig cachedConfig = jobsConfiguration.getCached();
                            // The cached config is used only if it already has an initial
                            // transition; otherwise a fresh load is tried.
                            if(cachedConfig != null && cachedConfig.getJobStates().getInitialTransition() != null) {
                                openAddJobEditor(cachedConfig);
                            } else {
                                jobsConfiguration.loadAll(new ResultCallback<JobConfig>() {
                                    @Override
                                    public void onResult(boolean success, JobConfig result) {
                                        // A failed load, or a config still lacking the initial
                                        // transition, leaves the tap without effect.
                                        if (success && result.getJobStates().getInitialTransition() != null) {
                                            openAddJobEditor(result);
                                        }
                                    }
                                });
                            }
                        }
                    } else {
                        // Shadows the adapter's level with the tapped app's own level, which is
                        // what PreSplashActivity receives.
                        OrganisationLevel level = AppViewHolder.this.app.getOrganisationLevel();
                        Intent intent = new Intent(context, PreSplashActivity.class);
                        new IntentBuilder(intent).putParcelable("level", level).apply();
                        context.startActivity(intent);
                    }


                }
            });

            applyCardStyle();
        }

        public void applyCardStyle() {
            styler.applyCardAndTexts(card, Arrays.asList(shortDescView), Arrays.asList(titleView));
        }

    }

    private void openAddJobEditor(JobConfig config) {
        // Starts from an empty job, built from an empty JSON object, for the editor to fill in.
        Job job = new Job(new JSONObject());

        Intent intent = new Intent(context, EditAdditionalJobFieldsActivity.class);
        // Looks up the Workforce feature again to pass its id, which the click path checked before
        // calling here; the customer flag is set, store selection is off, and the initial
        // transition is passed as a string.
        new IntentBuilder(intent)
                .putParcelable("level", level)
                .putString("feature_id", level.createStore(context).current().getFeatureByType("Workforce").getId())
                .putString("job", job.toString())
                .putBoolean("is_customer", true)
                .putString("job_transition", config.getJobStates().getInitialTransition().toString())
                .putString("title", labels.getString("customer_new_job.action"))
                .putBoolean("select_store", false)
                .apply();

        context.startActivity(intent);
    }
}
