/*
 * Shows a job's description, display id, category and assigned worker, and lets the customer
 * submit a star rating with written feedback. onCreate takes the job either as JSON in the job
 * argument or, when that is empty, as a job_id to fetch later. bindContent then renders at once,
 * or fetches through JobsRepository and renders on success. While the view exists, the fragment is
 * registered on the EventBus, so a JOB PostEvent for the same job key replaces the held job and
 * redraws. Pressing rate saves a JobFeedback through JobRatingsRepository, shows a thank-you toast
 * and finishes the host activity.
 */
package io.aida.plato.activities.workforce;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.activities.base.StringResolver;
import io.aida.plato.activities.posts.PostEvent;
import io.aida.plato.model.Job;
import io.aida.plato.model.JobFeedback;
import io.aida.plato.model.User;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.repository2.JobRatingsRepository;
import io.aida.plato.repository2.JobsConfigurationRepository;
import io.aida.plato.repository2.JobsRepository;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.Toasts;
import io.aida.plato.util.json.JsonBuilder;
import io.aida.plato.util.json.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public class JobRatingFragment extends StarterFragment {

    private String featureId;
    private StringResolver helper;
    private Job job;
    private JobsConfigurationRepository notesStore;
    private View card;
    private TextView description;
    private TextView jobIdView;
    private TextView jobIdLabel;
    private TextView category;
    private View ratingCard;
    private RatingBar ratingBar;
    private EditText feedbackEdit;
    private Button rateButton;
    /**
     * Set only when no job JSON was passed. In that case job stays null until the fetch in
     * bindContent succeeds.
     */
    private String jobId;
    private View workerContainer;
    private ImageView image;
    private TextView nameView;
    private TextView designation;
    private TextView company;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        String jobData = args.getString("job");
        // A null or empty job argument falls back to job_id. For example, job "" with job_id "42"
        // leaves job null and jobId "42".
        if (StringUtils.isNotEmpty(jobData)) {
            job = new Job(JsonParser.parse(jobData));
        } else {
            jobId = args.getString("job_id");
        }
        featureId = args.getString("feature_id");
        helper = new StringResolver(getActivity(), level);
        notesStore = new JobsConfigurationRepository(getActivity(), featureId, level);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered here and unregistered in onDestroyView, so events arrive only while the view
        // hierarchy exists.
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    /**
     * EventBus delivers PostEvent to this method by its onEvent name. Only JOB events whose job
     * key matches the shown job trigger a redraw; other types and other jobs are ignored.
     */
    public void onEvent(PostEvent postEvent) {
        if (postEvent.type.equals("JOB")) {
            Job job = new Job(JsonParser.parse(postEvent.data));
            if (job.getJobKey().equals(this.job.getJobKey())) {
                this.job = job;
                showJobDetails();
            }
        }
    }

    @Override
    public void onDestroyView() {
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.customer_job_rating;
    }

    @Override
    public void setupViews() {
        card = getView().findViewById(R.id.card);
        description = (TextView) getView().findViewById(R.id.description);
        jobIdView = (TextView) getView().findViewById(R.id.job_id);
        jobIdLabel = (TextView) getView().findViewById(R.id.job_id_label);
        category = (TextView) getView().findViewById(R.id.category);

        ratingCard = getView().findViewById(R.id.rating_card);
        ratingBar = (RatingBar) getView().findViewById(R.id.rating);
        feedbackEdit = (EditText) getView().findViewById(R.id.feedback_edit);
        rateButton = (Button) getView().findViewById(R.id.rate);

        workerContainer = getView().findViewById(R.id.worker_container);
        image = (ImageView) getView().findViewById(R.id.image);
        nameView = (TextView) getView().findViewById(R.id.name);
        designation = (TextView) getView().findViewById(R.id.designation);
        company = (TextView) getView().findViewById(R.id.company);
    }

    @Override
    public void setupData() {
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled and dimmed at once, so a second tap cannot send a second
                // rating.
                rateButton.setEnabled(false);
                rateButton.setAlpha(0.7f);
                JobRatingsRepository repository = new JobRatingsRepository(getActivity(), featureId, level);
                // The RatingBar's float is sent as a string. For example, 3.5 stars becomes "3.5"
                // and 4 stars becomes "4.0".
                float rating = ratingBar.getRating();
                String feedback = feedbackEdit.getText().toString();
                JSONObject data = new JsonBuilder()
                        .put("job_id", job.getJobKey())
                        .put("rating", String.valueOf(rating))
                        .put("feedback", feedback)
                        .build();
                // No callback is passed, so the toast and finish below run as soon as this call
                // returns, whatever the save's outcome.
                repository.save(new JobFeedback(data));
                Toasts.showAltToast(getActivity(), "Thank you for your rating");
                // Finishing the host activity closes the rating screen; no result is set for the
                // caller.
                getActivity().finish();
            }
        });
    }

    /**
     * Fills the detail views from job, so job must be non-null and setupViews must already have
     * bound the views. Empty category, designation and company fields are hidden rather than shown
     * blank.
     */
    private void showJobDetails() {
        description.setText(job.getDescription());
        jobIdView.setText(job.getDisplayId());

        String jobCategory = job.getCategory().getTitle();
        if (StringUtils.isEmpty(jobCategory)) {
            category.setVisibility(View.GONE);
        } else {
            category.setVisibility(View.VISIBLE);
            category.setText(jobCategory);
        }

        // Without a worker, the whole worker block is hidden and its name, photo, designation and
        // company are left untouched.
        if (job.hasWorkerId()) {
            workerContainer.setVisibility(View.VISIBLE);
            User worker = job.getWorker();
            nameView.setText(worker.getFullName());

            // With no photo URL, the bundled default profile image is loaded instead, so the image
            // view gets a picture either way.
            if (StringUtils.isNotEmpty(worker.getPhotoUrl())) {
                Picasso.get()
                        .load(worker.getPhotoUrl())
                        .into(image);
            } else {
                Picasso.get()
                        .load(R.drawable.profile_default)
                        .into(image);
            }
            if (StringUtils.isNotEmpty(worker.getDesignation())) {
                designation.setVisibility(View.VISIBLE);
                designation.setText(worker.getDesignation());
            } else {
                designation.setVisibility(View.GONE);
            }

            if (StringUtils.isNotEmpty(worker.getCompany())) {
                company.setVisibility(View.VISIBLE);
                company.setText(worker.getCompany());
            } else {
                company.setVisibility(View.GONE);
            }
        } else {
            workerContainer.setVisibility(View.GONE);
        }

    }

    @Override
    public void refresh() {
        // Themes the card and its texts with the current palette; the empty list leaves the
        // method's second text group empty.
        palette.applyCardAndTexts(card, Arrays.asList(description, jobIdView, jobIdLabel), new ArrayList<TextView>());
        category.setTextColor(palette.textOnBgColor());
        palette.applyCardAndTexts(workerContainer, Arrays.asList(nameView, designation, company), new ArrayList<TextView>());
        palette.applyGradient(ratingCard);
        palette.applyBorderedSurfaces(Arrays.<TextView>asList(feedbackEdit));
        // The tint is applied only when the progress drawable is a LayerDrawable; other drawable
        // types keep their default star colour.
        if (ratingBar.getProgressDrawable() instanceof LayerDrawable) {
            // Layer 2 holds the filled stars
            Drawable drawable = ((LayerDrawable) ratingBar.getProgressDrawable()).getDrawable(2);
            drawable.setColorFilter(palette.secondaryColor(), PorterDuff.Mode.SRC_ATOP);
        }
        palette.applySecondaryButtons(Arrays.asList(rateButton));
    }

    @Override
    protected void bindContent() {
        if (job != null) {
            showJobDetails();
            hideProgress();
        } else {
            JobsRepository repository = new JobsRepository(getActivity(), featureId, level);
            repository.fetchJob(jobId, new ResultCallback<Job>() {
                @Override
                public void onResult(boolean success, Job data) {
                    // On failure nothing happens: job stays null, the details are not drawn and
                    // this code does not hide the progress indicator.
                    if (success) {
                        job = data;
                        showJobDetails();
                        hideProgress();
                    }
                }
            });
        }
    }

    @Override
    public void onProgressHidden() {

    }
}
