/*
 * Screen for editing the notes of one job. onCreate parses the job from the "item" JSON argument
 * and reads the feature id; the views are then bound and the save action wired, and bindContent
 * fills the input with the job's current notes. Saving sends the text through
 * JobsRepository.addNote. On success it posts a PostEvent carrying the returned job on the default
 * EventBus and finishes the activity; on failure it shows a toast and keeps the screen open.
 */
package io.aida.plato.activities.workforce;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.activities.base.StringResolver;
import io.aida.plato.activities.posts.PostEvent;
import io.aida.plato.model.Job;
import io.aida.plato.repository2.JobsRepository;
import io.aida.plato.repository2.OrganisationService;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.util.Toasts;
import io.aida.plato.util.json.JsonParser;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

import java.util.Arrays;

public class JobNotesFragment extends StarterFragment {

    private String featureId;
    private StringResolver localizer;
    private Button saveButton;
    private EditText notesInput;
    private View container;
    private Job jobNote;

    public JobNotesFragment() {
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Arguments must be present and contain "item" and "feature_id".
        Bundle args = this.getArguments();
        String jobNoteItem = args.getString("item");
        jobNote = new Job(JsonParser.parse(jobNoteItem));
        featureId = args.getString("feature_id");
        localizer = new StringResolver(this.getActivity(), level);
        OrganisationService organisationService = new OrganisationService(getActivity(), level);
        // The returned organisation is not kept.
        organisationService.current();
    }

    @Override
    public void setupViews() {
        this.container = this.getView().findViewById(R.id.container);

        this.notesInput = this.getView().findViewById(R.id.notes);
        this.saveButton = this.getView().findViewById(R.id.save);
    }

    @Override
    public void setupData() {
        this.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled and dimmed while the request runs, so repeated taps send
                // no second note.
                saveButton.setEnabled(false);
                saveButton.setAlpha(0.5f);
                JobsRepository jobsRepository = new JobsRepository(getActivity(), featureId, level);

                // The full current text is sent, including an empty string.
                jobsRepository.addNote(jobNote, notesInput.getText().toString(), new ResultCallback<Job>() {


                    @Override
                    public void onResult(boolean success, Job result) {
                        // The result can arrive after the fragment has been detached; skipping the
                        // UI work then avoids touching a null activity.
                        if (isAttached()) {
                            saveButton.setEnabled(true);
                            saveButton.setAlpha(1.0f);
                            if (success) {
                                // The event carries the updated job as a JSON string with the tag
                                // "JOB".
                                de.greenrobot.event.EventBus.getDefault().post(new PostEvent(result.toString(), "JOB"));
                                getActivity().finish();
                            } else {
                                Toasts.showToast(
                                        getActivity(),
                                        localizer.getString("job_notes.message.error")
                                );

                            }
                        }
                    }
                });

            }
        });

    }

    @Override
    public void refresh() {
        // Theme colours and localised labels are applied here instead of in setupViews.
        this.palette.applyGradient(this.getView());
        this.palette.applySecondaryButtons(Arrays.asList(saveButton));
        this.palette.applySurfaceColors(Arrays.<TextView>asList(notesInput));

        saveButton.setText(localizer.getString("job_notes.labels.save"));
        notesInput.setHint(localizer.getString("job_notes.labels.notes_hint"));
    }

    @Override
    protected void bindContent() {
        // Notes are filled before the progress indicator is hidden, so the input never shows as
        // empty before loading.
        fillNotes();
        hideProgress();
    }

    private void fillNotes() {
        this.notesInput.setText(jobNote.getNotes());
    }

    @Override
    public void onProgressHidden() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.job_notes;
    }
}
