/*
 * Shows one workforce job to the worker and lets them move it to another state. The job comes
 * either as JSON in the "item" argument or, when that is empty, is fetched by "item_id" through
 * reload. populateJob fills every card from the job, the cached JobConfig and the job's current
 * state, and binds up to three transition buttons. A transition either opens
 * EditAdditionalJobFieldsActivity or asks for confirmation and submits through JobLogUploader,
 * then re-renders. The job field is shared state that event, fetch and submit callbacks all
 * replace before calling populateJob, so setupViews must have run before any of them.
 */
package io.aida.plato.activities.workforce;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import io.aida.plato.AppPreferences;
import io.aida.plato.activities.base.ItemFragment;
import io.aida.plato.activities.base.StringResolver;
import io.aida.plato.activities.connects.ShowImageModalActivity;
import io.aida.plato.activities.posts.PostEvent;
import io.aida.plato.model.AdditionalFieldGroup;
import io.aida.plato.model.AdditionalFieldGroupList;
import io.aida.plato.model.Feature;
import io.aida.plato.model.Job;
import io.aida.plato.model.JobConfig;
import io.aida.plato.model.JobField;
import io.aida.plato.model.JobFieldList;
import io.aida.plato.model.JobTransition;
import io.aida.plato.model.JobTransitionList;
import io.aida.plato.model.OfflineJobEntry;
import io.aida.plato.model.RuleList;
import io.aida.plato.model.User;
import io.aida.plato.model.JobCallRecord;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.repository2.JobCallRepository;
import io.aida.plato.repository2.JobLogUploader;
import io.aida.plato.repository2.JobsConfigurationRepository;
import io.aida.plato.repository2.JobsRepository;
import io.aida.plato.repository2.OrganisationService;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.Toasts;
import io.aida.plato.util.json.JsonBuilder;
import io.aida.plato.util.json.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * Detail screen for a single job, built on ItemFragment's lifecycle of setupViews, setupData,
 * bindContent and refresh, and its inherited level, palette, tracker and overlay fields.
 */
public class JobDetailFragment extends ItemFragment {

    /**
     * Looks up localized label text by key for the current level.
     */
    private StringResolver localizer;
    /**
     * Supplies the cached JobConfig that populateJob reads on every render to decide which fields
     * apply to the job's state.
     */
    private JobsConfigurationRepository jobRepository;
    /**
     * Built from the feature config; getOfflineTransitions picks how transitions are submitted and
     * getShowTime picks the date pattern.
     */
    private WorkforceConfig timeSettings;
    /**
     * Submits confirmed transitions; it is built with the flag true, while populateJob builds its
     * own uploader with false to read locally stored entries.
     */
    private JobLogUploader jobService;

    private View container, card;
    private TextView title, jobState, jobIdLabel, jobId;
    private View notesContainer, notesCard;
    private TextView notesLabel, notes;
    private ImageView notesIcon;
    private View customerCard;
    private ImageView avatar;
    private ImageView phoneIcon, emailIcon;
    private TextView customerName;
    private View scheduledTimeCard;
    private TextView scheduledTime;
    private ImageView scheduledTimeIcon;
    private View amountContainer, amountCard;
    private TextView amountLabel, amount;
    private View signatureContainer, signatureCard;
    private TextView signatureLabel;
    private ImageView signature;
    private TextView address, addressLabel;
    private View addressCard;
    private View workerMessageContainer, workerMessageCard;
    private TextView workerMessageLabel, workerMessage;

    private View additionalFieldsContainer;
    private View customerContainer;
    private LinearLayout fieldsContainer;

    private Button firstActionButton, secondActionButton, thirdActionButton;

    /**
     * Current job; null until the "item" argument is parsed or the fetch in reload succeeds, and
     * replaced by events, modified offline entries and transition results.
     */
    private Job job;
    private String featureId;
    /**
     * Set only when no "item" JSON was passed, and then used by reload to fetch the job.
     */
    private String itemId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-empty "item" argument is parsed directly, so bindContent can render without a
        // network call; otherwise job stays null and itemId drives reload.
        Bundle args = getArguments();
        String jobInfo = args.getString("item");
        if (StringUtils.isNotEmpty(jobInfo)) {
            job = new Job(JsonParser.parse(jobInfo));
        } else {
            itemId = args.getString("item_id");
        }

        featureId = args.getString("feature_id");
        localizer = new StringResolver(getActivity(), level);
        OrganisationService organisationService = new OrganisationService(getActivity(), level);
        // The feature is looked up by id in the current organisation; its config becomes the
        // WorkforceConfig below.
        Feature feature = organisationService.current().getFeatureById(featureId);
        jobRepository  = new JobsConfigurationRepository(getActivity(), featureId, level);
        timeSettings = new WorkforceConfig(feature.getConfig());
        jobService = new JobLogUploader(getActivity(), featureId, level, true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered here and unregistered in onDestroyView, so events that lead to populateJob
        // only arrive while the views it writes to exist.
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    /**
     * Re-renders only for "JOB" events whose parsed job key equals the key of the job on screen;
     * all other events are ignored.
     */
    public void onEvent(PostEvent event) {
        if (event.type.equals("JOB")) {
            Job job = new Job(JsonParser.parse(event.data));
            // Reads this.job, so it expects a job to be loaded when a matching event arrives.
            if (job.getJobKey().equals(this.job.getJobKey())) {
                this.job = job;
                populateJob();
            }
        }
    }

    @Override
    public void onDestroyView() {
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void setupViews() {
        // Every lookup goes through getView(), so this must run after the view is created;
        // populateJob, refresh and the click handlers use these fields.
        container = getView().findViewById(R.id.container);
        card = getView().findViewById(R.id.card);
        // Title and avatar ids come from com.facebook.R and the rest from the app's R, all inside
        // the worker_job layout.
        title = (TextView)getView().findViewById(com.facebook.R.id.title);
        jobState = (TextView)getView().findViewById(R.id.job_state);
        jobIdLabel = (TextView)getView().findViewById(R.id.job_id_label);
        jobId = (TextView)getView().findViewById(R.id.job_id);
        customerCard = getView().findViewById(R.id.customer_card);
        avatar = (ImageView)getView().findViewById(com.facebook.R.id.image);
        customerName = (TextView)getView().findViewById(R.id.name);
        phoneIcon = (ImageView)getView().findViewById(R.id.phone_icon);
        emailIcon = (ImageView)getView().findViewById(R.id.email_icon);

        scheduledTimeCard = getView().findViewById(R.id.scheduled_time_card);
        scheduledTime = (TextView)getView().findViewById(R.id.scheduled_time);
        scheduledTimeIcon = (ImageView)getView().findViewById(R.id.scheduled_time_icon);

        amountContainer = getView().findViewById(R.id.amount_container);
        amountCard = getView().findViewById(R.id.amount_card);
        amount = (TextView)getView().findViewById(R.id.amount);
        amountLabel = (TextView)getView().findViewById(R.id.amount_label);

        signatureContainer = getView().findViewById(R.id.signature_container);
        signatureCard = getView().findViewById(R.id.signature_card);
        signature = (ImageView)getView().findViewById(R.id.signature);
        signatureLabel = (TextView)getView().findViewById(R.id.signature_label);

        notesContainer = getView().findViewById(R.id.notes_container);
        notesCard = getView().findViewById(R.id.notes_card);
        notes = (TextView)getView().findViewById(R.id.notes);
        notesLabel = (TextView)getView().findViewById(R.id.notes_label);
        notesIcon = (ImageView)getView().findViewById(R.id.notes_icon);

        address = (TextView)getView().findViewById(R.id.address);
        addressCard = getView().findViewById(R.id.address_card);
        addressLabel = (TextView)getView().findViewById(R.id.address_label);
        workerMessageContainer = getView().findViewById(R.id.worker_message_container);
        workerMessage = (TextView)getView().findViewById(R.id.worker_message);
        workerMessageCard = getView().findViewById(R.id.worker_message_card);
        workerMessageLabel = (TextView)getView().findViewById(R.id.worker_message_label);

        additionalFieldsContainer = getView().findViewById(R.id.additional_fields_container);
        customerContainer = getView().findViewById(R.id.customer_container);
        fieldsContainer = (LinearLayout)getView().findViewById(R.id.fields_container);

        firstActionButton = (Button)getView().findViewById(R.id.act1);
        secondActionButton = (Button)getView().findViewById(R.id.act2);
        thirdActionButton = (Button)getView().findViewById(R.id.act3);

    }

    @Override
    public void setupData() {
        // The phone icon works only when the job has a non-empty phone number; any exception is
        // logged and swallowed, so a failed tap does nothing visible.
        phoneIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (job.getCustomerPhone() != null && !job.getCustomerPhone().isEmpty()) {
                        // A JobCallRecord holding the current user id and the job key is saved
                        // before the dialer opens, so every attempted call is recorded.
                        JobCallRepository repository = new JobCallRepository(getActivity(), featureId, level);
                        JSONObject data = new JsonBuilder().
                                put("user_id", AppPreferences.getAttendeeIdentity(getActivity(), level)).
                                put("item_id", job.getJobKey()).
                                build();

                        repository.save(new JobCallRecord(data));
                        // ACTION_DIAL opens the dialer with the number filled in but leaves
                        // placing the call to the user.
                        Intent dial = new Intent(Intent.ACTION_DIAL);
                        dial.setData(Uri.parse("tel:" + job.getCustomerPhone()));
                        startActivity(dial);
                    }
                } catch (Exception exception) {
                    Log.e("ExhibitorFragment", "Call Swahaa!", exception);
                }
            }
        });

        // Sends the customer's address as the EXTRA_EMAIL array on an ACTION_SEND intent, and the
        // chooser lets the user pick the mail app.
        emailIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (job.getCustomerEmail() != null && !job.getCustomerEmail().isEmpty()) {
                        Intent email = new Intent(Intent.ACTION_SEND);
                        email.setType("plain/text");
                        IntentBuilder intentBuilder = new IntentBuilder(email);
                        intentBuilder.putStringArray(Intent.EXTRA_EMAIL, new String[]{job.getCustomerEmail()}).apply();
                        startActivity(Intent.createChooser(email, "Send Email"));
                    }
                } catch (Exception exception) {
                    Log.e("ExhibitorFragment", "Email Swahaa!", exception);
                }
            }
        });

        notesCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the level, feature id and the whole job serialized as a JSON string to
                // the notes screen.
                Intent intent = new Intent(getActivity(), JobNotesModalActivity.class);
                new IntentBuilder(intent).
                        putParcelable("level", level).
                        putString("feature_id", featureId).
                        putString("item", job.toString()).
                        apply();
                startActivity(intent);
            }
        });
    }

    /**
     * Renders the current job; callable repeatedly, because each conditional section sets its own
     * visibility and the dynamic rows are cleared before being rebuilt.
     */
    private void populateJob() {

        // With offline transitions, a locally modified copy of the job takes precedence
        if (timeSettings.getOfflineTransitions()) {
            JobLogUploader uploader = new JobLogUploader(getActivity(), featureId, level, false);
            // All stored entries for this key are scanned and each modified one overwrites job, so
            // the last modified entry wins; for entries [modified A, unmodified B, modified C] the
            // job shown is C's.
            for (OfflineJobEntry entry  : uploader.getItem(job.getJobKey())) {
                if (entry != null && entry.isModified()) {
                    job = entry.getJob();
                }
            }
        }

        // The title is hidden when the description is empty, but its text is still set.
        title.setVisibility(StringUtils.isEmpty(job.getDescription()) ? View.GONE : View.VISIBLE);
        title.setText(job.getDescription());
        jobId.setText(job.getDisplayId());
        jobIdLabel.setText(localizer.getString("job.labels.job_id"));

        // Additional fields, field groups and worker-visible default fields are all selected for
        // the job's current state, so the same job shows different cards in different states.
        JobConfig jobConfig = jobRepository.getCached();
        RuleList rules = jobConfig.getAdditionalFields().getFieldsForState(job.getState());
        AdditionalFieldGroupList fieldGroups = jobConfig.getAdditionalFieldGroups().getGroupsForState(job.getState());
        JobFieldList defaultFields = jobConfig.getDefaultFields().filterVisibleToWorker();

        // Each flag says whether a default field applies in the current state; a card appears only
        // when its flag holds and the job has a value for it.
        boolean customerEmailField = defaultFields.hasCustomerEmailState(job.getState());
        boolean customerNameField = defaultFields.hasCustomerNameState(job.getState());
        boolean amountField = defaultFields.hasAmountState(job.getState());

        // The notes card depends on isCompleteState for the current state rather than on whether
        // the job has notes.
        boolean notesField = defaultFields.isCompleteState(job.getState());
        boolean locationField = defaultFields.hasLocationState(job.getState());
        boolean customerPhoneField = defaultFields.hasCustomerPhoneState(job.getState());
        boolean signatureField = defaultFields.hasSignatureState(job.getState());
        String workerMessageText = job.getState().getWorkerMessage();

        // The worker message comes from the state, not the job, and its container is hidden when
        // that text is empty.
        workerMessageContainer.setVisibility(StringUtils.isEmpty(workerMessageText) ? View.GONE : View.VISIBLE);
        workerMessageLabel.setText(localizer.getString("job.labels.worker_message"));
        if (StringUtils.isNotEmpty(workerMessageText)) {
            workerMessage.setText(workerMessageText);
        }

        // The customer card is hidden only when the email, name and phone flags are all false.
        // Example: name flag false, phone flag true, name "Ann" and a phone number set: the
        // generic customer label shows in place of the name, and the phone icon is visible.
        if (!customerEmailField && ! customerNameField && ! customerPhoneField) {
            customerContainer.setVisibility(View.GONE);
        } else {
            customerContainer.setVisibility(View.VISIBLE);
            String customerNameText = (!StringUtils.isEmpty(job.getCustomerName())  &&  customerNameField) ? job.getCustomerName() : localizer.getString("job.labels.customer");
            customerName.setText(customerNameText);
            if (!StringUtils.isEmpty(job.getCustomerEmail()) &&  customerEmailField) {
                emailIcon.setVisibility(View.VISIBLE);
            } else {
                emailIcon.setVisibility(View.GONE);
            }

            if (!StringUtils.isEmpty(job.getCustomerPhone()) && customerPhoneField) {
                phoneIcon.setVisibility(View.VISIBLE);
            } else {
                phoneIcon.setVisibility(View.GONE);
            }
        }

        // Amount is tested for null rather than emptiness, and shown through getAmountText.
        if (job.getAmount() != null && amountField) {
            amountContainer.setVisibility(View.VISIBLE);
            amountLabel.setText(localizer.getString("job.labels.amount"));
            amount.setText(job.getAmountText());
        } else {
            amountContainer.setVisibility(View.GONE);
        }

        // The signature URL is loaded into the image by Picasso only when present and the
        // signature flag holds for the state.
        if (!StringUtils.isEmpty(job.getCustomerSignatureUrl())  && signatureField) {
            signatureContainer.setVisibility(View.VISIBLE);
            signatureLabel.setText(localizer.getString("job.labels.customer_signature"));
            Picasso.get().load(job.getCustomerSignatureUrl()).into(signature);
        } else {
            signatureContainer.setVisibility(View.GONE);
        }

        if (!notesField) {
            notesContainer.setVisibility(View.GONE);
        } else {
            notesContainer.setVisibility(View.VISIBLE);
            notesLabel.setText(localizer.getString("jobs.labels.notes"));
            notes.setText(job.getNotes());
        }

        // The address text is set only when present and the location flag holds; otherwise the
        // address card is hidden.
        if (!StringUtils.isEmpty(job.getAddress()) && locationField) {
            address.setText(job.getAddress());
        } else {
            addressCard.setVisibility(View.GONE);
        }


        // Pattern depends on getShowTime: a job at 14:05 on 3 March shows "Mar 3, 2:05 PM" with it
        // and "Mar 3" without, using the device's default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat(timeSettings.getShowTime() ? "MMM d, h:mm a" : "MMM d");
        scheduledTime.setText(sdf.format(job.getTime()));

        jobState.setText(job.getState().getTitle());

        // All three buttons are hidden first, so a re-render with fewer transitions leaves no
        // buttons from the previous state.
        firstActionButton.setVisibility(View.GONE);
        secondActionButton.setVisibility(View.GONE);
        thirdActionButton.setVisibility(View.GONE);

        User user = tracker.getCurrentUser();
        // Transitions are filtered for the current user; indexes 0 to 2 each get a button and any
        // beyond the third get none.
        JobTransitionList jobTransistions = job.getWorkerVisibleTransitions(user);
        for (int j = 0; j < jobTransistions.size(); j ++) {
            // Declared final inside the loop so that each button's listener captures its own
            // transition.
            final JobTransition transition = jobTransistions.get(j);
            if (j == 0) {
                firstActionButton.setVisibility(View.VISIBLE);
                firstActionButton.setText(transition.getTitle());
                firstActionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onTransitionClicked(transition);
                    }
                });
            }
            if (j == 1) {
                secondActionButton.setVisibility(View.VISIBLE);
                secondActionButton.setText(transition.getTitle());
                secondActionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onTransitionClicked(transition);
                    }
                });
            }
            if (j == 2) {
                thirdActionButton.setVisibility(View.VISIBLE);
                thirdActionButton.setText(transition.getTitle());
                thirdActionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onTransitionClicked(transition);
                    }
                });
            }
        }

        // The section is hidden only when the state has neither loose fields nor groups.
        if (rules.size() == 0 && fieldGroups.size() == 0) {
            additionalFieldsContainer.setVisibility(View.GONE);
        } else {
            // Rows are cleared before being rebuilt, so repeated calls to populateJob don't
            // duplicate fields.
            fieldsContainer.removeAllViews();
            additionalFieldsContainer.setVisibility(View.VISIBLE);
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            // Ungrouped fields are listed first, each row added to the container and then bound to
            // the job's stored value for that field id.
            for (int i = 0; i < rules.size(); i++) {
                View fieldContainer = layoutInflater.inflate(R.layout.job_additional_field, null, false);
                String data = job.getAdditionalField(rules.get(i).getId());
                fieldsContainer.addView(fieldContainer);
                bindAdditionalField(rules, i, fieldContainer, data);
            }

            // Each group gets a header row with its star, filled count and expand icon hidden,
            // then its fields for the current state; a group with no fields in this state still
            // shows its header.
            for (AdditionalFieldGroup fieldGroup : fieldGroups) {
                View fieldContainer = layoutInflater.inflate(R.layout.user_field_group, null, false);
                TextView name = (TextView)fieldContainer.findViewById(R.id.group_name);
                TextView filled = (TextView)fieldContainer.findViewById(R.id.group_filled);
                TextView star = (TextView)fieldContainer.findViewById(R.id.star);
                ImageView icon = (ImageView)fieldContainer.findViewById(R.id.exapand_collapse_icon);
                star.setVisibility(View.GONE);
                filled.setVisibility(View.GONE);
                icon.setVisibility(View.GONE);
                name.setTextColor(palette.textOnCardColor());
                name.setText(fieldGroup.getName());
                fieldsContainer.addView(fieldContainer);

                RuleList groupFields = fieldGroup.getFieldsForState(job.getState());
                for (int i = 0; i < groupFields.size(); i++) {
                    View subContainer = layoutInflater.inflate(R.layout.job_additional_field, null, false);
                    String data = job.getAdditionalField(groupFields.get(i).getId());
                    fieldsContainer.addView(subContainer);
                    bindAdditionalField(groupFields, i, subContainer, data);
                }
            }


        }
    }

    /**
     * Fills one inflated row from rules[position] and the raw stored value; an empty value shows
     * the localized "no data" text and hides the image.
     */
    private void bindAdditionalField(RuleList rules, int position, View subContainer, String data) {
        final JobField rule = rules.get(position);
        View card = subContainer.findViewById(R.id.card);
        TextView text = (TextView)subContainer.findViewById(com.facebook.R.id.text);
        final ImageView image = (ImageView)subContainer.findViewById(com.facebook.R.id.image);
        TextView label = (TextView)subContainer.findViewById(R.id.label);

        // Applies the palette's card and text colors to the row before its text is set.
        palette.applyCardAndTexts(card, Arrays.asList(label, text), new ArrayList<TextView>());
        label.setText(rule.getName());

        if (StringUtils.isEmpty(data)) {
            text.setText(localizer.getString("job.labels.no_data"));
            image.setVisibility(View.GONE);
        } else {
            // When isDataTypeNine or isDataTypeTen holds, the formatted value is used as an image
            // URL: it is loaded into the row and opens full size in ShowImageModalActivity on tap;
            // for every other rule it is shown as text.
            final String formattedValue = rule.formatValue(data);
            if (rule.isDataTypeNine() || rule.isDataTypeTen()) {
                text.setVisibility(View.GONE);
                image.setVisibility(View.VISIBLE);
                Picasso.get().load(formattedValue).into(image);

                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), ShowImageModalActivity.class);
                        new IntentBuilder(intent).
                                putParcelable("level", level).
                                putString("url", formattedValue).
                                apply();
                        getActivity().startActivity(intent);
                    }
                });
            } else {
                text.setVisibility(View.VISIBLE);
                image.setVisibility(View.GONE);
                text.setText(formattedValue);
            }
        }
    }

    /**
     * Handles a tap on one of the transition buttons, using a freshly built repository's cached
     * config.
     */
    private void onTransitionClicked(final JobTransition transition) {

        final JobsConfigurationRepository repository = new JobsConfigurationRepository(getActivity(), featureId, level);
        JobConfig jobConfig = repository.getCached();

        // Transitions that need extra input open the edit screen, the others only ask for confirmation
        if (jobConfig.getAdditionalFields().hasWorkerTransition(transition) || jobConfig.getDefaultFields().hasVisibleWorkerTransition(transition) || jobConfig.hasVisibleFieldGroups(transition)) {
            // The job and the transition go to the edit screen as JSON strings, along with the
            // level and feature id.
            Intent editFields = new Intent(getActivity(), EditAdditionalJobFieldsActivity.class);
            new IntentBuilder(editFields).
                    putParcelable("level", level).
                    putString("feature_id", featureId).
                    putString("job", job.toString()).
                    putString("job_transition", transition.toString()).
                    apply();
            getActivity().startActivity(editFields);
        } else {
            // Without extra input the worker confirms in a dialog whose message is the
            // transition's worker notice, or "Confirm <title>" when that notice is empty.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            String message = transition.getWorkerNotice();
            builder.setMessage(StringUtils.isEmpty(message) ? "Confirm " + transition.getTitle() : message).
                    setTitle("Confirm");

            builder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // Builds the payload: the job's JSON with its additional fields copied in and
                    // job_state replaced by the config's state for the transition's target id,
                    // plus the transition JSON and the job key as item_id.
                    final JobConfig jobConfig = (JobConfig)repository.getCached();
                    JSONObject jobObject = JsonParser.parse(job.toString());
                    JsonParser.put(jobObject, "additional_fields", job.getAdditionalFields());
                    JsonParser.put(jobObject, "job_state", JsonParser.parse(jobConfig.getJobStates().getStateById(transition.getToStateId()).toString()));
                    JSONObject data = new JsonBuilder().put("job", jobObject).put("job_transition", JsonParser.parse(transition.toString())).put("item_id", job.getJobKey()).build();
                    // With offline transitions the entry is staged and sent, and the callback only
                    // shows a toast; without them the job changes only when the server succeeds.
                    if (timeSettings.getOfflineTransitions()) {
                        jobService.stageAndCreate(new OfflineJobEntry(data), new ResultCallback<String>() {
                            @Override
                            public void onResult(boolean success, String result) {
                                if (success) {
                                    Toasts.showAltToast(getActivity(), transition.getTitle() + " Successful!");
                                } else {
                                    Toasts.showSecondaryToast(getActivity(), transition.getTitle() + " Failed to Sync, It is saved locally!");
                                }
                            }
                        });

                        // The screen shows the new state at once from the locally built payload,
                        // without waiting for the sync result.
                        job = new Job(jobObject);
                        populateJob();
                    } else {
                        jobService.create(new OfflineJobEntry(data), new ResultCallback<String>() {
                            @Override
                            public void onResult(boolean success, String result) {
                                if (success) {
                                    // Online, the job is replaced with the server's returned JSON;
                                    // on failure the job on screen is unchanged and only a toast
                                    // is shown.
                                    job = new Job(JsonParser.parse(result));
                                    populateJob();
                                    Toasts.showAltToast(getActivity(), transition.getTitle() + " Successful!");
                                } else {
                                    Toasts.showSecondaryToast(getActivity(), transition.getTitle() + " Failed to Sync, It is saved locally!");
                                }
                            }
                        });
                    }
                }
            });

            // Cancel only closes the dialog; nothing is submitted.
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {}
            });

            AlertDialog dialog = builder.create();
            dialog.show();
        }

    }

    @Override
    public void refresh() {
        // Applies theme colors, icon tints and static labels; it reads no job data, so it can run
        // before any job is loaded.
        palette.applyCardAndTexts(card, Arrays.asList(title, jobId, jobIdLabel), new ArrayList<TextView>());
        palette.applySecondaryColor(jobState);
        jobIdLabel.setAlpha(0.5f);

        palette.applyCardAndTexts(workerMessageCard, Arrays.asList(workerMessage, workerMessageLabel), new ArrayList<TextView>());
        palette.applyCardAndTexts(addressCard, Arrays.asList(address, addressLabel), new ArrayList<TextView>());
        palette.applyCardAndTexts(customerCard, Arrays.asList(customerName), new ArrayList<TextView>());
        palette.applyCardAndTexts(scheduledTimeCard, Arrays.asList(scheduledTime), new ArrayList<TextView>());

        palette.applyCardAndTexts(amountCard, Arrays.asList(amount, amountLabel), new ArrayList<TextView>());
        palette.applyCardAndTexts(signatureCard, Arrays.asList(signatureLabel), new ArrayList<TextView>());
        palette.applyCardAndTexts(notesCard, Arrays.asList(notes, notesLabel), new ArrayList<TextView>());

        // Each icon is re-tinted with the text-on-card color so it matches the card text.
        phoneIcon.setImageBitmap(ImageUtils.tintedBitmap(getActivity(), R.drawable.phone_black_filled, palette.textOnCardColor()));
        emailIcon.setImageBitmap(ImageUtils.tintedBitmap(getActivity(), R.drawable.email_black_filled, palette.textOnCardColor()));
        scheduledTimeIcon.setImageBitmap(ImageUtils.tintedBitmap(getActivity(), R.drawable.clock_selected, palette.textOnCardColor()));
        notesIcon.setImageBitmap(ImageUtils.tintedBitmap(getActivity(), R.drawable.edit, palette.textOnCardColor()));

        // The first and third action buttons use primary styling and the second uses secondary
        // styling.
        palette.applyPrimaryButtons(Arrays.asList(firstActionButton, thirdActionButton));
        palette.applySecondaryButtons(Arrays.asList(secondActionButton));

        amountLabel.setText(localizer.getString("jobs.labels.amount"));
        notesLabel.setText(localizer.getString("jobs.labels.notes"));
        addressLabel.setText(localizer.getString("global.labels.address"));
        signatureLabel.setText(localizer.getString("job.labels.customer_signature"));
    }

    @Override
    protected void reload(boolean cleared) {
        // The content is hidden and the loading overlay shown while the job is fetched by itemId.
        container.setVisibility(View.GONE);
        retryOverlay.setVisibility(View.GONE);
        loadingOverlay.setVisibility(View.VISIBLE);
        progressWheel2.spin();
        JobsRepository repository = new JobsRepository(getActivity(), featureId, level);
        repository.fetchJob(itemId, new ResultCallback<Job>() {
            @Override
            public void onResult(boolean success, Job result) {
                // The job is applied only when the fetch succeeded and the fragment is still
                // attached; otherwise an error toast shows and the retry overlay replaces the
                // loader.
                if (success && isAttached()) {
                    job = result;
                    populateJob();
                    loadingOverlay.setVisibility(View.GONE);
                    container.setVisibility(View.VISIBLE);
                } else {
                    Toasts.showToast(getActivity(), localizer.getString("session.message.error"));
                    loadingOverlay.setVisibility(View.GONE);
                    retryOverlay.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void bindContent() {
        // A job parsed from the arguments renders immediately; otherwise reload fetches it and
        // shows its own loading overlay, which is why hideProgress runs straight away in both
        // cases.
        if (job != null) {
            populateJob();
        } else {
            reload(true);
        }
        hideProgress();
    }

    @Override
    public void onProgressHidden() {

    }

    @Override
    protected int getLayoutId() {
        // The worker_job layout holds every view id resolved in setupViews.
        return R.layout.worker_job;
    }

}
