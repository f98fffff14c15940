/*
 * Shows one assessment as a swipeable pager of question pages and drives the Next, Previous and
 * Finish controls. bindContent looks the assessment up by itemId in a cached list, either a
 * learning-module list or an assessment list depending on the feature type, and falls back to
 * reload, which fetches it by itemId; setupAdapter then builds the pager. Each Next tap first
 * makes the current page store its answer, then either moves on or, on the last page, asks to
 * submit the attempt. Submitting saves a completed attempt, posts a PostEvent and finishes the
 * activity. The click handlers read the assessment and adapter fields, which are set once
 * setupAdapter has run.
 */
package io.aida.plato.activities.assessment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.aida.plato.activities.base.ItemFragment;
import io.aida.plato.activities.base.StringResolver;
import io.aida.plato.activities.posts.PostEvent;
import io.aida.plato.model.Assessment;
import io.aida.plato.model.AssessmentAttempt;
import io.aida.plato.model.AssessmentList;
import io.aida.plato.model.LearningModuleList;
import io.aida.plato.repository2.ActivityBoundCallback;
import io.aida.plato.repository2.AssessmentRepository;
import io.aida.plato.repository2.AssessmentResultsService;
import io.aida.plato.repository2.LessonsRepository;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.util.DateUtils;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.LoginGuard;
import io.aida.plato.util.Toasts;
import io.aida.plato.util.json.JsonBuilder;
import io.aida.plato.util.json.JsonParser;
import io.aida.plato.app.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public class AssessmentFragment extends ItemFragment {

    private ViewPager pager;
    private Assessment assessment;
    private View contentContainer;
    private AssessmentPagerAdapter adapter;
    private LessonsRepository assessmentLoader;
    private AssessmentResultsService dataStore;
    private RelativeLayout nextContainer;
    private RelativeLayout previousContainer;
    private ImageView nextButton;
    private ImageView previousButton;
    private TextView finishButton;
    protected StringResolver strings;
    private AssessmentRepository assessmentService;

    /**
     * featureId must be read from the arguments before the repositories and resolver are built,
     * because each of them is scoped by featureId and level.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        featureId = args.getString("feature_id");
        assessmentService = new AssessmentRepository(getActivity(), featureId, level);
        assessmentLoader = new LessonsRepository(getActivity(), featureId, level);
        strings = new StringResolver(getActivity(), level);
    }

    /**
     * The dataStore field is replaced on every call. If getOrCreateResult returns null, a new
     * attempt is built locally with empty answers, and it is never saved here.
     */
    private AssessmentAttempt loadAnswers() {
        dataStore = new AssessmentResultsService(getActivity(), featureId, level);
        AssessmentAttempt attempt = dataStore.getOrCreateResult(assessment.getIdentity());
        if (attempt == null) {
            JSONObject data = new JsonBuilder()
                    .put("assessment_id", assessment.getIdentity())
                    .put("assessment_answers", new JSONObject())
                    .build();
            attempt = new AssessmentAttempt(data);
        }
        return attempt;
    }

    @Override
    public void setupViews() {
        pager = (ViewPager) getView().findViewById(R.id.assessment_questions_pager);
        contentContainer = getView().findViewById(R.id.content_container);
        nextButton =(ImageView) getView().findViewById(R.id.next);
        previousButton =(ImageView) getView().findViewById(R.id.previous);
        previousContainer = (RelativeLayout) getView().findViewById(R.id.previous_container);
        nextContainer = (RelativeLayout) getView().findViewById(R.id.next_container);
        finishButton = (TextView) getView().findViewById(R.id.finish);
    }

    /**
     * The listeners go on the surrounding containers rather than the image buttons, so a tap
     * anywhere on either container counts.
     */
    @Override
    public void setupData() {
        nextContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int position = pager.getCurrentItem();
                // The last page is the question count minus one; for example, with 5 questions it
                // is index 4.
                boolean isLastPage = position == assessment.getQuestionCount() - 1;
                // The answer is stored on every Next tap, the last page included. This way the
                // page's input is persisted before the pager moves or before the finish dialog
                // reads the stored attempt.
                adapter.getFragment(position).submitAnswer();

                if (isLastPage) {
                    // The finish dialog only appears while the assessment is open and the stored
                    // attempt is not yet complete. Otherwise a tap on the last page does nothing
                    // beyond the submitAnswer call above.
                    if (!assessment.isClosed() && !isComplete()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(strings.getString("assessment.message.finish"));
                        builder.setPositiveButton(strings.getString("assessment.labels.submit"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                submitAssessment();
                            }
                        });

                        // Cancel does nothing else, so the dialog simply closes and the attempt
                        // stays unsubmitted.
                        builder.setNegativeButton(strings.getString("assessment.labels.cancel"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });

                        builder.create().show();
                    }
                } else {
                    // The pager and the navigation state are both moved to the same index, so the
                    // dimming and the label match the page now shown.
                    pager.setCurrentItem(position + 1);
                    updateNavigation(position + 1);
                }
            }
        });

        previousContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back does not call submitAnswer, so an edit on the current page is only
                // stored when Next is tapped.
                final int position = pager.getCurrentItem();
                pager.setCurrentItem(position - 1);
                updateNavigation(position - 1);
            }
        });
    }

    /**
     * The stored attempt is read again here, so the saved record holds the answers that the page
     * fragments have saved. It keeps the original start_time, sets end_time to the current Unix
     * time and is_complete to true. Saving happens before the event is posted and the activity
     * finishes.
     */
    private void submitAssessment() {
        AssessmentResultsService dataStore = new AssessmentResultsService(getActivity(), featureId, level);
        final AssessmentAttempt attempt = dataStore.getOrCreateResult(assessment.getIdentity());

        JSONObject data = new JsonBuilder()
                .put("assessment_id", assessment.getIdentity())
                .put("assessment_answers", attempt.getAnswers())
                .put("start_time", attempt.getStartTime())
                .put("end_time", DateUtils.currentUnixTime().longValue())
                .put("is_complete", true)
                .build();

        AssessmentAttempt response = new AssessmentAttempt(data);
        dataStore.save(response);
        de.greenrobot.event.EventBus.getDefault().post(new PostEvent(assessment.toString(), "Assessment"));
        getActivity().finish();
    }

    /**
     * Every control is reset to full opacity and the "next" label first, then dimmed according to
     * the position. For example, with 3 questions, position 0 dims Previous, and position 2 shows
     * the finish label and dims Next once the assessment is closed or complete.
     */
    private void updateNavigation(int currentPosition) {
        int lastPage = assessment.getQuestionCount();
        nextContainer.setAlpha(1f);
        previousContainer.setAlpha(1f);
        finishButton.setText(strings.getString("assessment.labels.next"));

        if (currentPosition == 0) {
            previousContainer.setAlpha(0.5f);
        }

        if (currentPosition == lastPage - 1) {
            finishButton.setText(strings.getString("assessment.labels.finish"));

            if (assessment.isClosed() || isComplete()) {
                nextContainer.setAlpha(0.5f);
            }
        }
    }

    /**
     * The arrow icons are tinted with the text-on-secondary colour so they stay visible on the
     * secondary-coloured containers.
     */
    @Override
    public void refresh() {
        super.refresh();

        palette.applyGradient(getView());
        palette.applySecondaryColor(previousContainer);
        palette.applySecondaryWithTexts(nextContainer, Arrays.asList(finishButton), new ArrayList<>());

        nextButton.setImageBitmap(ImageUtils.tintedBitmap(getActivity(), R.drawable.circled_right, palette.textOnSecondaryColor()));
        previousButton.setImageBitmap(ImageUtils.tintedBitmap(getActivity(), R.drawable.circled_left, palette.textOnSecondaryColor()));
    }

    /**
     * A new adapter always starts on its first page, so the navigation is reset to index 0 to
     * match.
     */
    private void setupAdapter() {
        adapter = new AssessmentPagerAdapter(getChildFragmentManager(), level, getActivity(), featureId, assessment);
        pager.setAdapter(adapter);
        updateNavigation(0);
    }

    /**
     * The stored attempt is only consulted for a logged-in user; otherwise the attempt counts as
     * not complete, so the finish prompt remains available.
     */
    private boolean isComplete() {
        if (LoginGuard.isLoggedIn(getActivity(), level)) {
            AssessmentAttempt attempt = loadAnswers();
            return attempt != null && attempt.getComplete();
        }

        return false;
    }

    @Override
    protected void reload(final boolean showProgress) {
        // With showProgress, the content and retry views are hidden behind the loading overlay
        // until the callback decides which one to show.
        if (showProgress) {
            contentContainer.setVisibility(View.GONE);
            retryOverlay.setVisibility(View.GONE);
            loadingOverlay.setVisibility(View.VISIBLE);
            progressWheel2.spin();
        }

        assessmentService.fetchRaw(itemId, new ResultCallback<String>() {
            @Override
            public void onResult(boolean success, String assessmentJson) {
                // The isAttached check keeps a callback that arrives after the fragment has been
                // detached from touching views or the activity.
                if (success && isAttached()) {
                    Assessment latestAssessment = new Assessment(JsonParser.parse(assessmentJson));

                    // The adapter is only rebuilt when the fetched assessment differs from the
                    // current one, so a reload that returns the same content keeps the user on the
                    // same page.
                    if (!latestAssessment.equals(assessment)) {
                        assessment = latestAssessment;
                        setupAdapter();
                    }

                    if (showProgress) {
                        loadingOverlay.setVisibility(View.GONE);
                        contentContainer.setVisibility(View.VISIBLE);
                    }
                } else if (isAttached()) {
                    Toasts.showToast(getActivity(), strings.getString("assessment.message.error"));

                    if (showProgress) {
                        loadingOverlay.setVisibility(View.GONE);
                        retryOverlay.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public void onProgressHidden() {
    }

    @Override
    protected void bindContent() {
        // The feature type picks the source: LearningModule features search the lessons list, and
        // all others search the assessment list.
        if (level.createStore(getActivity()).current().getFeatureById(featureId).isType("LearningModule")) {
            assessmentLoader.loadAsync(new ActivityBoundCallback<LearningModuleList>(this) {
                @Override
                protected void onResult(boolean success, LearningModuleList data) {
                    assessment = data.findAssessment(itemId);
                    // If the assessment is missing from the cached learning-module list, it is
                    // fetched with reload(true), which shows its own loading overlay.
                    if (assessment == null) {
                        reload(true);
                    } else {
                        setupAdapter();
                    }

                    // hideProgress runs on both branches, including the one where reload is still
                    // loading.
                    hideProgress();
                }
            });
        }
        else {
            assessmentService.loadAsync(new ActivityBoundCallback<AssessmentList>(this) {
                @Override
                public void onResult(boolean success, AssessmentList assessmentList) {
                    // The lookup in the assessment list follows the same rule: if nothing matches
                    // itemId, a fetch with a loading overlay takes over.
                    assessment = assessmentList.findByIdentity(itemId);

                    if (assessment == null) {
                        reload(true);
                    } else {
                        setupAdapter();
                    }

                    hideProgress();
                }
            });
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.assessment;
    }
}
