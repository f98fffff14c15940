/*
 * Shows the questions posted for one session and lets a user post a new one from a text field.
 * onCreate decodes the session from the "session" argument JSON and builds a
 * SessionQuestionRepository for it; bindContent and every successful post go through setupList,
 * which reloads the list and rebuilds the adapter. onProgressHidden fetches again and rebuilds
 * only when the result differs from the list on screen. Posting is wired only in the first action
 * passed to LoginGuard.runOrFallback; the fallback disables the field and shows a login hint
 * instead.
 */
package io.aida.plato.activities.agenda;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.pnikosis.materialishprogress.ProgressWheel;

import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.activities.base.StringResolver;
import io.aida.plato.util.json.JsonParser;
import io.aida.plato.model.Session2;
import io.aida.plato.model.TimelineQuestionList;
import io.aida.plato.repository2.ActivityBoundCallback;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.repository2.SessionQuestionRepository;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.util.Action;
import io.aida.plato.util.LoginGuard;
import io.aida.plato.util.SafeExecutor;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.Toasts;

import java.util.Arrays;

/**
 * Fragment with list of questions
 */
public class SessionQuestionsFragment extends StarterFragment {

    private EditText questionEdit;
    private RecyclerView recyclerView;
    protected StringResolver strings4;
    private QuestionAdapter adapter;
    private SessionQuestionRepository questionManager;
    private Session2 session;
    /**
     * Starts empty so onProgressHidden has a list to compare against before the first load
     * finishes.
     */
    private TimelineQuestionList questions = new TimelineQuestionList();
    private ProgressWheel postingProgress;
    private View questionEditContainer;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        String featureId = args.getString("feature_id");
        // The session arrives as a JSON string in the arguments; its identity scopes the question
        // repository.
        session = new Session2(JsonParser.parse(args.getString("session")));
        questionManager = new SessionQuestionRepository(getActivity(), featureId, session.getIdentity(), level);
        strings4 = new StringResolver(getActivity(), level);
    }

    @Override
    public void onProgressHidden() {
        questionManager.loadAll(new ResultCallback<TimelineQuestionList>() {
            @Override
            public void onResult(boolean success, TimelineQuestionList result) {
                // The fragment may have been detached while the fetch ran, so nothing is touched
                // unless it is still attached.
                if (success && isAttached()) {
                    // Rebuilds only when the fetched questions differ from the list currently
                    // shown, avoiding a needless adapter swap.
                    if (!questions.equals(result)){
                        setupList();
                    }
                }
            }
        });
    }

    private void setupList() {
        // ActivityBoundCallback is tied to this fragment, and the result replaces both the stored
        // list and the adapter.
        questionManager.loadAsync(new ActivityBoundCallback<TimelineQuestionList>(SessionQuestionsFragment.this) {
            @Override
            public void onResult(boolean success, TimelineQuestionList result) {
                final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                // Kept so the next onProgressHidden comparison sees what is on screen.
                questions = result;
                adapter = new QuestionAdapter(getActivity(), level, questions);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setHasFixedSize(true);
                recyclerView.setAdapter(newAdapter(adapter));
                // Asks for the soft keyboard on the question field after each reload; wrapped in
                // SafeExecutor.runSafely.
                SafeExecutor.runSafely(new Action() {
                    @Override
                    public void execute() {

                        final InputMethodManager imm =
                                (InputMethodManager) getActivity().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(questionEdit, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
                hideProgress();
            }
        });
    }



    @Override
    public void setupViews() {
        questionEdit = (EditText) getView().findViewById(R.id.question_edit);
        recyclerView = (RecyclerView) getView().findViewById(R.id.list);
        postingProgress = (ProgressWheel) getView().findViewById(R.id.posting_progress);
        questionEditContainer = getView().findViewById(R.id.question_edit_container);
    }

    @Override
    public void setupData() {
        // The posting spinner shows only while a question is being sent.
        postingProgress.setVisibility(View.GONE);

        LoginGuard.runOrFallback(getActivity(), level, new Action() {
                    @Override
                    public void execute() {
                        questionEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                // Only the Done action posts; other editor actions fall through to
                                // return false.
                                if (actionId == EditorInfo.IME_ACTION_DONE) {
                                    final String questionText = questionEdit.getText().toString();
                                    // Blank or whitespace-only text shows a validation toast and
                                    // returns true, consuming the action so nothing is sent.
                                    if (StringUtils.isBlank(questionText)) {
                                        Toasts.showSecondaryToast(getActivity(), strings4.getString("session.message.question_validation"));
                                        return true;
                                    } else {
                                        // Spinner runs until the create callback returns.
                                        postingProgress.setVisibility(View.VISIBLE);
                                        postingProgress.spin();
                                        questionManager.createQuestion(questionText, new ResultCallback<TimelineQuestionList>() {
                                            @Override
                                            public void onResult(boolean success, TimelineQuestionList result) {
                                                // The callback can arrive after the fragment is
                                                // detached, so views are updated only while still
                                                // attached.
                                                if (isAttached()){
                                                    postingProgress.setVisibility(View.GONE);
                                                    if (success && isAttached()) {
                                                        // On success the field is cleared and the list
                                                        // reloaded so the new question appears.
                                                        questionEdit.setText("");
                                                        setupList();
                                                        Snackbar.make(getView(), strings4.getString("session.message.question_posted"), Snackbar.LENGTH_LONG).show();
                                                    } else {
                                                        Snackbar.make(getView(), strings4.getString("session.message.question_error"), Snackbar.LENGTH_LONG).show();
                                                    }
                                                }
                                            }
                                        });
                                    }
                                }
                                // Returned after a post starts as well, so the Done action is not
                                // reported as consumed in that case.
                                return false;
                            }
                        });
                    }
                }, new Action() {
                    @Override
                    public void execute() {
                        // Fallback path: the field is disabled and its hint replaced by a prompt
                        // to log in.
                        questionEdit.setEnabled(false);
                        questionEdit.setHint(strings4.getString("session.message.login_to_post_question"));
                    }
                }
        );
    }

    @Override
    public void refresh() {

        // Applies the palette to the input card, text and spinner colours.
        palette.applyCardColor(questionEditContainer);
        palette.applySurfaceColors(Arrays.<TextView>asList(questionEdit));
        postingProgress.setBarColor(palette.textOnCardColor());
        questionEdit.setHint(strings4.getString("session.labels.q_and_a_hint"));
    }

    @Override
    public void onPause() {

        // Hides the soft keyboard before the fragment pauses; wrapped in SafeExecutor.runSafely.
        SafeExecutor.runSafely(new Action() {
            @Override
            public void execute() {
                final InputMethodManager imm =
                        (InputMethodManager) getActivity().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(questionEdit.getWindowToken(), 0);
            }
        });
        super.onPause();
    }

    @Override
    protected void bindContent() {
        setupList();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.session_questions;
    }
}
