/*
 * Shows the questions posted for one event and lets a logged-in user post new ones. onCreate
 * parses the event from the arguments and builds a QuestionsRepository scoped to the feature id
 * and the event identity. bindContent calls refreshQuestions, which loads the questions
 * asynchronously, rebuilds the list with AdaptiveCardAdapter and hides the progress indicator.
 * onProgressHidden then fetches through loadAll and reloads only if the result differs from the
 * questions held. Posting shows a spinner until createQuestion calls back, and on success it
 * clears the input and reloads the list.
 */
package io.aida.plato.activities.event_calendars;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.pnikosis.materialishprogress.ProgressWheel;

import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.activities.base.StringResolver;
import io.aida.plato.model.Session;
import io.aida.plato.model.TimelineQuestionList;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.repository2.ActivityBoundCallback;
import io.aida.plato.repository2.QuestionsRepository;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.util.Action;
import io.aida.plato.util.LoginGuard;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.Toasts;
import io.aida.plato.util.json.JsonParser;

import java.util.Arrays;

public class EventQuestionsFragment extends StarterFragment {

    protected StringResolver strings8;
    private QuestionsRepository questionsApi;
    private EditText questionInput;
    private RecyclerView questionsList;
    private AdaptiveCardAdapter questionsAdapter;
    /**
     * The list starts empty, so the equals check in onProgressHidden has something to compare
     * before the first load.
     */
    private TimelineQuestionList questions = new TimelineQuestionList();
    private Session eventModel;
    private ProgressWheel postingProgress;
    private View questionContainer;

    @Override
    protected int getLayoutId() {
        return R.layout.event_questions;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        String featureId = args.getString("feature_id");
        String event = args.getString("event");
        eventModel = new Session(JsonParser.parse(event));
        // The repository is bound to the event identity, so loading and creating both act on this
        // event's questions.
        questionsApi = new QuestionsRepository(getActivity(), featureId, eventModel.getIdentity(), level);
        strings8 = new StringResolver(getActivity(), level);
    }

    @Override
    public void onProgressHidden() {
        // The fetched list is only compared with the one held; the actual reload goes through
        // refreshQuestions. For example, 3 questions held and 4 fetched triggers a reload, while
        // equal lists leave the view alone.
        questionsApi.loadAll(new ResultCallback<TimelineQuestionList>() {
            @Override
            public void onResult(boolean success, TimelineQuestionList resultObject) {
                // A failed fetch, or one that returns after detach, changes nothing.
                if (success && isAttached()) {
                    boolean needsUpdating = !EventQuestionsFragment.this.questions.equals(resultObject);
                    if (needsUpdating) {
                        refreshQuestions();
                    }
                }
            }
        });
    }


    @Override
    public void setupViews() {
        questionInput = (EditText) getView().findViewById(R.id.question_edit);
        questionsList = (RecyclerView) getView().findViewById(R.id.list);
        postingProgress = (ProgressWheel) getView().findViewById(R.id.posting_progress);
        questionContainer = getView().findViewById(R.id.question_edit_container);
    }

    @Override
    public void setupData() {
        postingProgress.setVisibility(View.GONE);
        LoginGuard.runOrFallback(
                getActivity(),
                level,
                new Action() {
                    @Override
                    public void execute() {
                        questionInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                if (actionId == EditorInfo.IME_ACTION_DONE) {
                                    String question = questionInput.getText().toString();
                                    // Blank input shows a validation toast, and returning true
                                    // consumes the action so nothing is posted.
                                    if(StringUtils.isBlank(question)) {
                                        Toasts.showSecondaryToast(
                                                getActivity(),
                                                strings8.getString("session.message.question_validation")
                                        );
                                        return true;
                                    }
                                    // The spinner stays visible while the post is in flight and is
                                    // hidden in the callback, whatever the outcome.
                                    postingProgress.setVisibility(View.VISIBLE);
                                    postingProgress.spin();
                                    questionsApi.createQuestion(question, new ResultCallback<TimelineQuestionList>() {
                                        @Override
                                        public void onResult(boolean success, TimelineQuestionList resultObject) {
                                            postingProgress.setVisibility(View.GONE);
                                            if (success) {
                                                // The input is cleared only on success, so text that
                                                // failed to post stays in the field to retry.
                                                questionInput.setText("");
                                                refreshQuestions();
                                                Toasts.showAltToast(
                                                        getActivity(),
                                                        strings8.getString("session.message.question_posted")
                                                );
                                            } else {
                                                Toasts.showToast(
                                                        getActivity(),
                                                        strings8.getString("session.message.question_error")
                                                );
                                            }
                                        }
                                    });
                                }
                                return false;
                            }
                        });
                    }
                },
                new Action() {
                    @Override
                    public void execute() {
                        // A user who is not logged in sees the questions but cannot type.
                        questionInput.setEnabled(false);
                    }
                }
        );
    }

    @Override
    public void refresh() {
        palette.applyCardColor(questionContainer);
        palette.applySurfaceColors(Arrays.asList(new TextView[]{questionInput}));
        postingProgress.setBarColor(palette.textOnCardColor());
        questionInput.setHint(strings8.getString("session.labels.q_and_a_hint"));
    }

    @Override
    protected void bindContent() {
        refreshQuestions();
    }

    private void refreshQuestions() {
        // The callback is built with this fragment as its owner.
        questionsApi.loadAsync(new ActivityBoundCallback<TimelineQuestionList>(this) {
            @Override
            public void onResult(boolean success, TimelineQuestionList resultObject) {
                LinearLayoutManager layoutManager = new LinearLayoutManager(EventQuestionsFragment.this.getActivity());
                // The held list is replaced, so later comparisons in onProgressHidden use the
                // latest load. A new adapter is built on each reload.
                questions = resultObject;
                questionsAdapter = new AdaptiveCardAdapter(EventQuestionsFragment.this.getActivity(), level, questions);
                questionsList.setLayoutManager(layoutManager);
                questionsList.setHasFixedSize(true);
                questionsList.setAdapter(newAdapter(questionsAdapter));
                // The progress indicator is hidden here, once the list is built, rather than in
                // bindContent.
                hideProgress();
            }
        });
    }
}
