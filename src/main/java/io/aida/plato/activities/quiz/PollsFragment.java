/*
 * Shows a list of quizzes for one feature, taken either from the feature's quiz repository or,
 * when the my_quizzes argument is set, from UserApiClient.fetchQuizzes. In the default mode
 * bindContent loads the list through loadAsync, stores it in quizzes and builds the RecyclerView;
 * onProgressHidden then runs loadAll and reloads only if the result differs from the stored list.
 * In my-quizzes mode bindContent just hides progress, and the list first appears when
 * onProgressHidden's fetch returns a different list. While the view exists, "Quiz" events from the
 * EventBus are parsed and appended to the current adapter.
 */
package io.aida.plato.activities.quiz;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.activities.posts.PostEvent;
import io.aida.plato.components.feed.GenericEndlessScrollListener;
import io.aida.plato.components.refresh.RefreshCompleteHandler;
import io.aida.plato.model.Quiz;
import io.aida.plato.model.QuizList;
import io.aida.plato.repository2.ActivityBoundCallback;
import io.aida.plato.repository2.QuizRepository;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.repository2.UserApiClient;
import io.aida.plato.util.json.JsonParser;
import io.aida.plato.util.recycler.RecyclerUtils;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

public class PollsFragment extends StarterFragment {

    private AdaptiveCardsAdapter adapter;

    private String featureId39;

    private View loadingContainer;

    private SwipeRefreshLayout swipeRefresh;

    private RecyclerView recyclerView;

    private LinearLayoutManager layoutManager;

    /**
     * Source of the default quiz list, also handed to every scroll listener built in setupList as
     * its loader, even in my-quizzes mode.
     */
    private QuizRepository loadContent;

    /**
     * Read only when myQuizzes is true, to get the list through fetchQuizzes.
     */
    private UserApiClient quizRepository;

    private boolean myQuizzes;

    /**
     * Starts as an empty list so the equals checks in onProgressHidden have something to compare
     * against before the first load.
     */
    private QuizList quizzes = new QuizList();

    /**
     * Kept so setupList can detach the previous listener; without that, each rebuild would stack
     * another scroll listener on the same RecyclerView.
     */
    private RecyclerView.OnScrollListener currentScrollListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        featureId39 = arguments.getString("feature_id");
        // A missing key reads as false, which selects the default repository mode.
        myQuizzes = arguments.getBoolean("my_quizzes");
        loadContent = new QuizRepository(getActivity(), featureId39, level);
        quizRepository = new UserApiClient(getActivity(), level);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration here and unregistration in onDestroyView limit event delivery to the time a
        // view exists.
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    /*
     * Hook into the event bus and add new quizzes to the adapter.
     */

    public void onEvent(PostEvent postEvent) {
        // Only the exact type "Quiz" is handled; any other post type is ignored.
        if (postEvent.type.equals("Quiz")) {
            Quiz quiz = new Quiz(JsonParser.parse(postEvent.data));
            // The adapter is null until setupList has run, so a quiz arriving before the first
            // load is dropped.
            if (adapter != null)
                adapter.addItem(quiz);
        }
    }

    @Override
    public void onDestroyView() {
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onProgressHidden() {
        if (myQuizzes) {
            quizRepository.fetchQuizzes(new ResultCallback<QuizList>() {
                @Override
                public void onResult(final boolean success, QuizList quizList) {
                    // isAttached keeps a late callback from touching a fragment that has left its
                    // activity.
                    if (success && isAttached()) {
                        // An equal list skips the rebuild, so the scroll position survives a
                        // refresh that brings nothing new.
                        if (!PollsFragment.this.quizzes.equals(quizList)) {
                            PollsFragment.this.quizzes = quizList;
                            setupList();
                        }
                    }
                }
            });
        } else {
            loadContent.loadAll(new ResultCallback<QuizList>() {
                @Override
                public void onResult(final boolean success,
                        QuizList quizList) {
                    if (success && isAttached()) {
                        if (!PollsFragment.this.quizzes.equals(quizList)) {
                            // The loadAll result is not stored here; loadQuizzes asks loadAsync
                            // again and assigns what that returns.
                            loadQuizzes();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void setupViews() {
        recyclerView = (RecyclerView) getView().findViewById(R.id.list);
        loadingContainer = getView().findViewById(R.id.loading_container);
        // The loading placeholder is hidden at once; progress is shown by the base class instead.
        loadingContainer.setVisibility(View.GONE);
        RecyclerUtils.configure(recyclerView);
        swipeRefresh = (SwipeRefreshLayout) getView().findViewById(
                R.id.swipe_refresh_layout);
    }

    @Override
    public void setupData() {
        swipeRefresh
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Pull-to-refresh only resets the adapter's items and stops the spinner
                        // immediately; no new data is requested.
                        if (adapter != null)
                            adapter.resetItems();
                        swipeRefresh.setRefreshing(false);
                    }
                });
    }

    private void setupList() {
        // setupList can be reached from network callbacks, which may arrive after the view or
        // activity is gone.
        if (getActivity() == null || getView() == null)
            return;
        layoutManager = new LinearLayoutManager(getActivity());
        GenericEndlessScrollListener scrollListener = new GenericEndlessScrollListener<>(
                loadContent, getView(), layoutManager, false);
        adapter = new AdaptiveCardsAdapter(getActivity(), quizzes,
                scrollListener, getView(), level);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(newAdapter(adapter));
        if (currentScrollListener != null) {
            recyclerView.removeOnScrollListener(currentScrollListener);
        }
        recyclerView.addOnScrollListener(scrollListener);
        currentScrollListener = scrollListener;
    }

    @Override
    public void refresh() {
        palette.applyGradient(getView());
    }

    @Override
    public void onRefresh(final RefreshCompleteHandler handler) {
        onProgressHidden();
    }

    @Override
    protected void bindContent() {
        loadQuizzes();
    }

    private void loadQuizzes() {
        // In my-quizzes mode nothing is loaded here; onProgressHidden does the first fetch.
        if (!myQuizzes) {
            loadContent.loadAsync(new ActivityBoundCallback<QuizList>(this) {
                @Override
                public void onResult(boolean offline, QuizList quizList) {
                    // The offline flag is not read, so cached and fresh results are shown alike.
                    PollsFragment.this.quizzes = quizList;
                    setupList();
                    hideProgress();
                }

            });
        } else {
            hideProgress();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.polls;
    }

}
