/*
 * Shows one survey as a pager of question pages, with previous and next buttons and a confirmation
 * dialog before submitting. bindContent looks for the survey in the cached learning-module or
 * survey list and falls back to fetching it by id through reload. loadPager then builds the pager,
 * behind a login check for non-anonymous surveys. Anonymous surveys keep their answers in an
 * in-memory SurveyResponse that is updated from SurveyAnswerEvents, while other surveys read
 * answers from SurveyAnswerRepository. The EventBus registration in onViewCreated is paired with
 * unregistration in onDestroyView.
 */
package io.aida.plato.activities.surveys.pager;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import io.aida.plato.activities.base.ItemFragment;
import io.aida.plato.activities.base.StringResolver;
import io.aida.plato.activities.posts.PostEvent;
import io.aida.plato.activities.surveys.SurveyAnswerEvent;
import io.aida.plato.activities.surveys.SurveyQuestionFragment;
import io.aida.plato.model.ItemList3;
import io.aida.plato.model.LearningModuleList;
import io.aida.plato.model.Survey2;
import io.aida.plato.model.SurveyQuestion;
import io.aida.plato.model.SurveyResponse;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.repository2.ActivityBoundCallback;
import io.aida.plato.repository2.LessonsRepository;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.repository2.SurveyAnswerRepository;
import io.aida.plato.repository2.SurveyRepository;
import io.aida.plato.repository2.SurveyResultRepository;
import io.aida.plato.util.Action;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.LoginGuard;
import io.aida.plato.util.SafeExecutor;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.Toasts;
import io.aida.plato.util.json.JsonArrayBuilder;
import io.aida.plato.util.json.JsonBuilder;
import io.aida.plato.util.json.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SurveyFragment extends ItemFragment {

    protected StringResolver stringProvider;
    private ViewPager pager;
    private SurveyPagerAdapter pagerAdapter;
    private ImageView nextIcon;
    private ImageView previousIcon;
    private RelativeLayout previousContainer;
    private RelativeLayout nextContainer;
    private String questionId;
    private View contentContainer;
    private TextView finishButton;
    private SurveyRepository surveyLoader;
    private Survey2 survey;
    private LessonsRepository learningModuleLoader;
    private SurveyAnswerRepository answerStore;
    private SurveyResponse answers;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        this.featureId2 = args.getString("feature_id");
        // An empty question_id means the pager opens on the first question.
        this.questionId = args.getString("question_id", "");
        this.surveyLoader = new SurveyRepository(getActivity(), this.featureId2, this.level);
        this.learningModuleLoader = new LessonsRepository(getActivity(), this.featureId2, this.level);
        stringProvider = new StringResolver(getActivity(), this.level);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered here and unregistered in onDestroyView, so onEvent only receives events while
        // the view exists.
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    /**
     * Applies one answer event to the answers object of the response returned by getAnswers.
     * Multiple-choice questions store the event's answer as answer_text with no options, and an
     * empty answer removes the entry. Text and rating questions store the answer as their only
     * option. Single choice toggles the id. JSON errors are logged to Crashlytics rather than
     * thrown.
     */
    public void onEvent(SurveyAnswerEvent event) {

        try {
            SurveyQuestion question = this.survey.getQuestions().findById(event.questionId);
            JSONObject answers = getAnswers().getSurveyAnswers();
            if (question.isMultipleChoice()) {
                if (StringUtils.isNotEmpty(event.answer)) {
                    JSONObject answer = new JsonBuilder().put("answer_text", event.answer).put("options", new JSONArray()).build();
                    answers.put(question.getId(), answer);
                } else if (answers.has(question.getId())) {
                    answers.remove(question.getId());
                }
            } else if (question.isTextQuestion() || question.isRatingQuestion()) {
                JSONObject answer = new JsonBuilder().put("answer_text", "").put("options", new JsonArrayBuilder().add(event.answer).build()).build();
                answers.put(question.getId(), answer);
            } else if (question.isSingleChoice()) {
                // For example, with stored [x], an event for x leaves an empty array and the entry
                // is removed, while an event for y gives [x, y].
                List<String> options = getAnswers().getAnswerFor(question.getId()).getOptions();
                boolean found = false;
                JsonArrayBuilder optionBuilder = new JsonArrayBuilder();
                for (String option : options) {
                    if (option.equals(event.answer)) {
                        found = true;
                    } else {
                        optionBuilder.add(option);
                    }
                }

                if (!found) {
                    optionBuilder.add(event.answer);
                }

                JSONArray selectedOptions = optionBuilder.build();

                if (selectedOptions.length() == 0) {
                    answers.remove(question.getId());
                } else {
                    JSONObject json = new JsonBuilder().put("answer_text", "").put("options", selectedOptions).build();
                    try {
                        answers.put(question.getId(), json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (JSONException e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onDestroyView() {
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Anonymous surveys create one in-memory response on first use and keep returning it, so
     * events build up there until submitSurvey replaces it. Other surveys re-read the stored
     * response on every call, using a new one built from the survey id when the store has none.
     */
    private SurveyResponse getAnswers() {
        if (this.survey.getAllowAnonymous()) {
            if (this.answers == null) {
                this.answers = SurveyResponse.newForSurvey(this.survey.getIdentity());
            }
            return this.answers;
        }
        this.answerStore = new SurveyAnswerRepository(getActivity(), this.featureId2, level);
        this.answers = this.answerStore.getItem(this.survey.getIdentity());
        this.answers = this.answers == null ? SurveyResponse.newForSurvey(this.survey.getIdentity()) : this.answers;
        return this.answers;
    }

    @Override
    public void setupViews() {
        this.pager = (ViewPager) getView().findViewById(R.id.survey_questions_pager);
        this.contentContainer = getView().findViewById(R.id.content_container);
        this.nextIcon = (ImageView) getView().findViewById(R.id.next);
        this.previousIcon = (ImageView) getView().findViewById(R.id.previous);
        this.previousContainer = (RelativeLayout) getView().findViewById(R.id.previous_container);
        this.nextContainer = (RelativeLayout) getView().findViewById(R.id.next_container);
        this.finishButton = (TextView) getView().findViewById(R.id.finish);
    }

    @Override
    public void setupData() {
        // Saves the current page before leaving it. It then either moves forward one page or, on
        // the last question, asks for confirmation before submitting.
        this.nextContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = pager.getCurrentItem();
                // For example, with 5 questions, positions 0 to 3 advance and position 4 is the
                // last.
                boolean isLastQuestion = position == survey.getQuestionCount() - 1;
                SurveyQuestionFragment fragment = pagerAdapter.getFragment(position);
                fragment.saveState();
                fragment.onPageLeft();
                if (isLastQuestion) {
                    // When the survey is not available for the current answers, tapping Finish
                    // does nothing further.
                    if (survey.isAvailableFor(getAnswers())) {
                        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
                        alertBuilder.setMessage(stringProvider.getString("survey.message.finish"));
                        alertBuilder.setPositiveButton(stringProvider.getString("survey.labels.submit"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                submitSurvey();
                            }
                        });
                        // Cancel only dismisses the dialog.
                        alertBuilder.setNegativeButton(stringProvider.getString("survey.labels.cancel"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        });
                        alertBuilder.create().show();
                    }
                } else {
                    pager.setCurrentItem(position + 1);
                    updateNavigation(position + 1);
                }

            }
        });
        this.previousContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = pager.getCurrentItem();
                // Going back only calls onPageLeft. saveState runs on the next button and in
                // onStop.
                pagerAdapter.getFragment(position).onPageLeft();
                pager.setCurrentItem(position - 1);
                updateNavigation(position - 1);
            }
        });
    }

    @Override
    public void onStop() {
        // Run through SafeExecutor because pagerAdapter is set only once setupPager has run, and
        // getFragment returns null for pages that are not instantiated.
        SafeExecutor.runSafely(new Action() {
            @Override
            public void execute() {
                int position = pager.getCurrentItem();
                SurveyFragment.this.pagerAdapter.getFragment(position).saveState();
            }
        });
        super.onStop();
    }

    /**
     * Anonymous surveys send the in-memory answers to SurveyResultRepository with is_complete
     * true. On success the answers reset and the survey either restarts, when auto-rotate is on,
     * or the activity finishes; on failure a toast is shown. Other surveys re-save the stored
     * response with is_complete true and finish at once. The PostEvent at the end is posted once
     * create or save returns, whatever the callback later reports.
     */
    private void submitSurvey() {
        if (survey.getAllowAnonymous()) {
            SurveyResultRepository resultRepo = new SurveyResultRepository(getActivity(), this.featureId2, level);
            JSONObject itemResponse = new JsonBuilder().put("survey_id", survey.getIdentity()).put("survey_answers", answers.getSurveyAnswers()).put("is_complete", true).build();
            resultRepo.create(new SurveyResponse(itemResponse), new ResultCallback<String>() {
                @Override
                public void onResult(boolean success, String result) {
                    // The result can arrive after the fragment has detached, when there is no
                    // activity to toast on or to finish.
                    if (!isAttached()) {
                        return;
                    }
                    if (!success) {
                        Toasts.showToast(getActivity(), stringProvider.getString("survey.message.error"));
                        return;
                    }
                    answers = SurveyResponse.newForSurvey(survey.getIdentity());
                    if (survey.getAutoRotate()) {
                        loadPager();
                    } else {
                        getActivity().finish();
                    }
                }
            });
        } else {
            SurveyAnswerRepository answerStore = new SurveyAnswerRepository(getActivity(), featureId2, level);
            SurveyResponse answers = answerStore.getItem(survey.getIdentity());
            JSONObject itemResponse = new JsonBuilder().put("survey_id", survey.getIdentity()).put("survey_answers", answers.getSurveyAnswers()).put("is_complete", true).build();
            answerStore.save(new SurveyResponse(itemResponse));
            getActivity().finish();
        }
        de.greenrobot.event.EventBus.getDefault().post(new PostEvent(survey.toString(), "Survey"));
    }

    /**
     * Resets both buttons to full opacity and the label to Next. It then dims previous on the
     * first page, and on the last page switches the label to Finish and dims next while the survey
     * is blocked for the current answers. For example, with 3 questions, position 2 shows Finish.
     * Dimming only changes alpha, so the click listeners stay active. Finally it tells the page
     * now in view that it is shown.
     */
    private void updateNavigation(final int position) {
        int count = this.survey.getQuestionCount();
        int lastPosition = count - 1;
        this.nextContainer.setAlpha(1.0F);
        this.previousContainer.setAlpha(1.0F);
        this.finishButton.setText(this.stringProvider.getString("survey.labels.next"));
        if (position == 0) {
            this.previousContainer.setAlpha(0.5F);
        }
        if (position == lastPosition) {
            this.finishButton.setText(this.stringProvider.getString("survey.labels.finish"));
            if (this.survey.isBlockedFor(getAnswers())) {
                this.nextContainer.setAlpha(0.5F);
            }
        }
        SafeExecutor.runSafely(new Action() {
            @Override
            public void execute() {
                SurveyFragment.this.pagerAdapter.getFragment(position).onPageShown();
            }
        });
    }

    /**
     * Reapplies palette colors to the background gradient and both navigation buttons, and retints
     * the arrow icons with the text-on-secondary color.
     */
    @Override
    public void refresh() {
        super.refresh();
        this.palette.applyGradient(this.getView());
        this.palette.applySecondaryColor(this.previousContainer);
        this.palette.applySecondaryWithTexts(this.nextContainer, Arrays.asList(finishButton), new ArrayList<TextView>());
        this.nextIcon.setImageBitmap(ImageUtils.tintedBitmap(getActivity(), R.drawable.circled_right, this.palette.textOnSecondaryColor()));
        this.previousIcon.setImageBitmap(ImageUtils.tintedBitmap(getActivity(), R.drawable.circled_left, this.palette.textOnSecondaryColor()));
    }

    /**
     * Anonymous surveys build the pager at once. Otherwise LoginGuard.runOrFallbackThenLogin
     * receives three actions: one that builds the pager, an empty one, and one that finishes the
     * activity.
     */
    private void loadPager() {
        if (this.survey.getAllowAnonymous()) {
            setupPager();
        } else {
            LoginGuard.runOrFallbackThenLogin(this.getActivity(), this.level, new Action() {
                @Override
                public void execute() {
                    setupPager();
                }
            }, new Action() {
                @Override
                public void execute() {

                }
            }, new Action() {
                @Override
                public void execute() {
                    getActivity().finish();
                }
            });
        }
    }

    /**
     * A new adapter is built on every call, so a refetched or auto-rotated survey starts with
     * fresh pages. When a question_id was passed, the pager opens on the index that indexOfId
     * returns for it.
     */
    private void setupPager() {
        this.pagerAdapter = new SurveyPagerAdapter(this.getChildFragmentManager(), this.level, this.featureId2, this.survey);
        this.pager.setAdapter(this.pagerAdapter);
        if (StringUtils.isNotEmpty(this.questionId)) {
            int index = this.survey.getQuestions().indexOfId(questionId);
            this.pager.setCurrentItem(index);
            updateNavigation(index);
        } else {
            updateNavigation(0);
        }
    }

    @Override
    protected void reload(final boolean reload) {
        if (reload) {
            this.contentContainer.setVisibility(View.GONE);
            this.retryOverlay.setVisibility(View.GONE);
            this.loadingOverlay.setVisibility(View.VISIBLE);
            this.progressWheel2.spin();
        }
        this.surveyLoader.fetchRaw(this.itemId2, new ResultCallback<String>() {
            @Override
            public void onResult(boolean success, String result) {
                if (success && isAttached()) {
                    Survey2 newSurvey = new Survey2(JsonParser.parse(result));
                    if (!newSurvey.equals(survey)) {
                        survey = newSurvey;
                        loadPager();
                    }

                    if (reload) {
                        loadingOverlay.setVisibility(View.GONE);
                        contentContainer.setVisibility(View.VISIBLE);
                    }
                } else if (isAttached()) {
                    Toasts.showToast(getActivity(), stringProvider.getString("survey.message.error"));
                    if (reload) {
                        loadingOverlay.setVisibility(View.GONE);
                        retryOverlay.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    protected void bindContent() {
        if (level.createStore(getActivity()).current().getFeatures().findById(this.featureId2).isType("LearningModule")) {
            this.learningModuleLoader.loadAsync(new ActivityBoundCallback<LearningModuleList>(this) {
                @Override
                protected void onResult(boolean success, LearningModuleList itemList) {
                    survey = itemList.findSurvey(itemId2);
                    if (survey == null) {
                        reload(true);
                    } else {
                        loadPager();
                    }
                    hideProgress();
                }
            });
        } else {
            this.surveyLoader.loadAsync(new ActivityBoundCallback<ItemList3>(this) {
                @Override
                public void onResult(boolean success, ItemList3 result) {
                    survey = result.findSurvey(itemId2);
                    if (survey == null) {
                        reload(true);
                    } else {
                        loadPager();
                    }
                    hideProgress();
                }
            });
        }

    }

    @Override
    public void onProgressHidden() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.survey;
    }
}
