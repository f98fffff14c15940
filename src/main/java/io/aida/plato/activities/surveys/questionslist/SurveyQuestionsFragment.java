/*
 * Loads one survey, shows its questions through SurveyQuestionsAdapter and submits the answers.
 * bindContent looks for the survey in the learning-module list or in the survey list, chosen by
 * the feature's type. If the survey is not found there, reload fetches it by itemId2 and rebuilds
 * the list only when it changed. Anonymous answers arrive as SurveyAnswerEvents over EventBus and
 * stay in memory, while other surveys read theirs from SurveyAnswerRepository through
 * currentAnswers. Submitting sends anonymous answers to SurveyResultRepository or saves the stored
 * response as complete, and then posts a PostEvent.
 */
package io.aida.plato.activities.surveys.questionslist;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.crashlytics.android.Crashlytics;

import de.greenrobot.event.EventBus;

import io.aida.plato.activities.base.ItemFragment;
import io.aida.plato.activities.posts.PostEvent;
import io.aida.plato.activities.surveys.SurveyAnswerEvent;
import io.aida.plato.components.feed.GenericEndlessScrollListener;
import io.aida.plato.components.refresh.RefreshCompleteHandler;
import io.aida.plato.model.ItemList3;
import io.aida.plato.model.LearningModuleList;
import io.aida.plato.model.Survey2;
import io.aida.plato.model.SurveyQuestion;
import io.aida.plato.model.SurveyResponse;
import io.aida.plato.repository2.ActivityBoundCallback;
import io.aida.plato.repository2.LessonsRepository;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.repository2.SurveyAnswerRepository;
import io.aida.plato.repository2.SurveyResultRepository;
import io.aida.plato.repository2.SurveyRepository;
import io.aida.plato.repository2.UserApiClient;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.Toasts;
import io.aida.plato.util.recycler.RecyclerUtils;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SurveyQuestionsFragment extends ItemFragment {

    private View contentContainer;
    private Survey2 survey;
    private RecyclerView recyclerView;
    private View loadingContainer;
    private Button submitButton;
    private SurveyQuestionsAdapter adapter;
    /**
     * Source of the cached survey list and of single-survey fetches by id.
     */
    private SurveyRepository answerStoreDb;
    /**
     * Feature id from the fragment arguments; it scopes every repository made in this class.
     */
    private String featureId54;

    private LinearLayoutManager layoutManager;
    /**
     * For anonymous surveys this field is the only copy of the answers; for others currentAnswers
     * overwrites it from storage on each call.
     */
    private SurveyResponse answers;
    private LessonsRepository lessonsRepository;
    private SurveyAnswerRepository answerStore;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before any repository is built, since each one is scoped by it.
        featureId54 = getArguments().getString("feature_id");
        answerStoreDb = new SurveyRepository(getActivity(), featureId54, level);
        lessonsRepository = new LessonsRepository(getActivity(), featureId54, level);

        tracker = new UserApiClient(getActivity(), level);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered here and unregistered in onDestroyView, so answer events arrive only while
        // the view exists.
        EventBus.getDefault().register(this);
    }

    /**
     * EventBus calls this for each SurveyAnswerEvent. event.answer is the text of a text question,
     * or one option value for a choice question.
     */
    public void onEvent(SurveyAnswerEvent event) {
        try {
            SurveyQuestion question = survey.getQuestions().findById(event.questionId);
            // The changes below act on the object returned here; nothing in this method saves it.
            JSONObject surveyAnswers = currentAnswers().getSurveyAnswers();
            if (question.isTextQuestion()) {
                // Same shape as the adapter's text answers: non-empty text is stored with an empty
                // options array, and empty text removes the question's entry.
                if (StringUtils.isNotEmpty(event.answer)) {
                    JSONObject answer = new io.aida.plato.util.json.JsonBuilder()
                            .put("answer_text", event.answer)
                            .put("options", new JSONArray())
                            .build();
                    surveyAnswers.put(question.getId(), answer);
                } else {
                    if (surveyAnswers.has(question.getId())) {
                        surveyAnswers.remove(question.getId());
                    }
                }
            } else if (question.isSingleChoice()) {
                // A single choice replaces any earlier pick with a one-element options list.
                JSONObject answer = new io.aida.plato.util.json.JsonBuilder().put("answer_text", "").put("options", new io.aida.plato.util.json.JsonArrayBuilder()
                        .add(event.answer)
                        .build()).build();
                surveyAnswers.put(question.getId(), answer);
            } else if (question.isMultipleChoice()) {
                // Selecting an already chosen option removes it, otherwise it is added.
                List<String> options = currentAnswers().getAnswerFor(question.getId()).getOptions();
                // For example, stored ["a","b"] and event "b" give ["a"], while event "c" gives
                // ["a","b","c"].
                boolean toggle = false;
                io.aida.plato.util.json.JsonArrayBuilder arrayBuilder = new io.aida.plato.util.json.JsonArrayBuilder();
                for (String option : options) {
                    if (option.equals(event.answer)) {
                        toggle = true;
                    } else {
                        arrayBuilder.add(option);
                    }
                }
                if (!toggle) {
                    arrayBuilder.add(event.answer);
                }

                JSONArray selectedOptions = arrayBuilder.build();
                // Removing the last selected option leaves an empty list, so the question's entry
                // is dropped instead of being stored with no options.
                if (selectedOptions.length() == 0) {
                    surveyAnswers.remove(question.getId());
                } else {
                    JSONObject answer = new io.aida.plato.util.json.JsonBuilder()
                            .put("answer_text", "")
                            .put("options", selectedOptions)
                            .build();

                    try {
                        surveyAnswers.put(question.getId(), answer);
                    } catch (JSONException e) {
                        // This inner failure is only printed, while JSON errors from the rest of
                        // the method reach Crashlytics.
                        e.printStackTrace();
                    }
                }
            }
        } catch (JSONException e) {
            Crashlytics.logException(e);
        }
    }

    @Override public void onDestroyView() {
        // Unregistered before the base class tears the view down, so no event reaches a destroyed
        // view.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void setupViews() {
        recyclerView = (RecyclerView) getView().findViewById(R.id.list);
        contentContainer = getView().findViewById(R.id.content_container);
        submitButton = (Button) getView().findViewById(R.id.submit);
        loadingContainer = getView().findViewById(R.id.loading_container);
        // The loading container starts hidden; reload uses its own loadingOverlay for progress.
        loadingContainer.setVisibility(View.GONE);
        RecyclerUtils.configure(recyclerView);
    }

    @Override
    public void setupData() {
        // The listener reads survey when clicked, so the survey must be loaded by then.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (survey.getAllowAnonymous()) {
                    SurveyResultRepository resultRepo = new SurveyResultRepository(getActivity(), featureId54, level);
                    // Anonymous answers are sent from memory with is_complete true.
                    JSONObject responseData = new io.aida.plato.util.json.JsonBuilder()
                            .put("survey_id", survey.getIdentity())
                            .put("survey_answers", currentAnswers().getSurveyAnswers())
                            .put("is_complete", true)
                            .build();
                    resultRepo.create(new SurveyResponse(responseData), new ResultCallback<String>() {
                        @Override public void onResult(boolean success, String data) {
                            // A result that arrives after the fragment has detached is ignored.
                            if (!isAttached()) {
                                return;
                            }
                            if (!success) {
                                Toasts.showToast(getActivity(), strings.getString("survey.message.error"));
                                return;
                            }
                            // After a successful send, the in-memory answers start over empty for
                            // the same survey.
                            answers = SurveyResponse.newForSurvey(survey.getIdentity());

                            Toasts.showAltToast(getActivity(), "Thank you for your response!");
                            // With auto-rotate, the list is rebuilt for a new response; without
                            // it, the activity closes.
                            if (survey.getAutoRotate()) {
                                populateAdapter();
                            } else {
                                getActivity().finish();
                            }
                        }
                    });
                } else {
                    // Non-anonymous answers are already stored, so submitting saves them again
                    // with is_complete true and closes at once.
                    SurveyAnswerRepository answerRepo = new SurveyAnswerRepository(getActivity(), featureId54, level);

                    SurveyResponse answer = answerRepo.getItem(survey.getIdentity());
                    JSONObject responseData = new io.aida.plato.util.json.JsonBuilder()
                            .put("survey_id", survey.getIdentity())
                            .put("survey_answers", answer.getSurveyAnswers())
                            .put("is_complete", true)
                            .build();
                    answerRepo.save(new SurveyResponse(responseData));
                    getActivity().finish();
                }
                // Runs in both branches straight after the click, before the anonymous create call
                // has reported back.
                EventBus.getDefault().post(new PostEvent(survey.toString(), "Survey"));
            }
        });
    }

    private SurveyResponse currentAnswers() {
        // Anonymous answers are kept in memory only.
        if (survey.getAllowAnonymous()) {
            if (answers == null) {
                answers = SurveyResponse.newForSurvey(survey.getIdentity());
            }

            return answers;
        }

        // A new repository on every call, and answers is reassigned from storage, so callers see
        // the latest saved response.
        answerStore = new SurveyAnswerRepository(getActivity(), featureId54, level);

        answers = answerStore.getItem(survey.getIdentity());
        // With nothing stored yet, callers get SurveyResponse.newForSurvey for this survey instead
        // of null.
        if (answers == null) {
            answers = SurveyResponse.newForSurvey(survey.getIdentity());
        }

        return answers;
    }

    @Override
    public int getLayoutId() {
        return R.layout.survey_questions;
    }

    @Override
    public void refresh() {
        // Applies the background gradient and the secondary button style to the submit button.
        palette.applyGradient(getView());
        palette.applySecondaryButtons(Arrays.asList(submitButton));
    }

    @Override
    protected void reload(final boolean showProgress) {
        // With progress shown, the content and retry views are hidden and the spinner runs until
        // the fetch reports back.
        if (showProgress) {
            contentContainer.setVisibility(View.GONE);
            retryOverlay.setVisibility(View.GONE);
            loadingOverlay.setVisibility(View.VISIBLE);
            progressWheel2.spin();
        }

        // Fetches the single survey by itemId2 as raw JSON and builds a Survey2 from it.
        answerStoreDb.fetchRaw(itemId2, new ResultCallback<String>() {
            @Override public void onResult(boolean success, String data) {
                if (success && isAttached()) {
                    Survey2 survey = new Survey2(io.aida.plato.util.json.JsonParser.parse(data));
                    // The list is rebuilt only when the fetched survey is not equal to the current
                    // one, so an unchanged survey keeps its present adapter.
                    if (!survey.equals(SurveyQuestionsFragment.this.survey)) {
                        SurveyQuestionsFragment.this.survey = survey;
                        populateAdapter();
                    }
                    if (showProgress) {
                        SurveyQuestionsFragment.this.loadingOverlay.setVisibility(View.GONE);
                        SurveyQuestionsFragment.this.contentContainer.setVisibility(View.VISIBLE);
                    }
                } else if (isAttached()) {
                    // On failure a toast is shown, and if progress was shown the retry overlay
                    // replaces the spinner.
                    Toasts.showToast(getActivity(), strings.getString("survey.message.error"));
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

    /**
     * Only calls the empty onProgressHidden and never uses refreshHandler, so a refresh gesture
     * reloads nothing here.
     */
    @Override public void onRefresh(final RefreshCompleteHandler refreshHandler) {
        onProgressHidden();
    }

    @Override
    protected void bindContent() {
        // Surveys of a LearningModule feature live inside the lesson list; all other features keep
        // them in the survey list.
        if (level.createStore(getActivity()).current().getFeatureById(featureId54).isType("LearningModule")) {
            lessonsRepository.loadAsync(new ActivityBoundCallback<LearningModuleList>(this) {
                @Override protected void onResult(boolean success, LearningModuleList data) {
                    // If the cached list lacks the survey, reload(true) fetches it directly;
                    // hideProgress runs either way.
                    survey = data.findSurvey(itemId2);
                    if (survey == null) {
                        reload(true);
                    } else {
                        populateAdapter();
                    }
                    hideProgress();
                }
            });
        } else {
            answerStoreDb.loadAsync(new ActivityBoundCallback<ItemList3>(this) {
                @Override
                public void onResult(boolean success, ItemList3 data) {
                    survey = data.findSurvey(itemId2);
                    if (survey == null) {
                        reload(true);
                    } else {
                        populateAdapter();
                    }
                    hideProgress();
                }
            });
        }
    }

    /**
     * Does nothing once detached; otherwise it builds a fresh adapter each time and passes it
     * through newAdapter before setting it.
     */
    private void populateAdapter() {
        if (isAttached()) {
            layoutManager = new LinearLayoutManager(getActivity());
            adapter = new SurveyQuestionsAdapter(getActivity(), survey, level, featureId54);

            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);

            recyclerView.setAdapter(newAdapter(adapter));
            // Submit is hidden for a closed survey, or for a non-anonymous survey that
            // isBlockedFor the current answers; nothing in this class shows it again.
            if (survey.isClosed() || (!survey.getAllowAnonymous() && survey.isBlockedFor(currentAnswers()))) {
                submitButton.setVisibility(View.GONE);
            }
        }
    }
}
