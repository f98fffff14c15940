/*
 * Shows a feature's assessments in a swipe-to-refresh RecyclerView and keeps its rows current from
 * three sources. bindContent loads the list asynchronously and builds the adapter.
 * onProgressHidden, which onRefresh also runs, fetches all assessments and rebuilds the list only
 * when the result differs; for a logged-in user it also syncs stored attempts and redraws the
 * matching rows. Between onViewCreated and onDestroyView the fragment listens on the event bus,
 * where PostEvent messages of type Assessment, posted when an option is tapped, replace the
 * matching row.
 */
package io.aida.plato.activities.assessment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import de.greenrobot.event.EventBus;

import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.activities.posts.PostEvent;
import io.aida.plato.components.feed.GenericEndlessScrollListener;
import io.aida.plato.components.refresh.RefreshCompleteHandler;
import io.aida.plato.model.Assessment;
import io.aida.plato.model.AssessmentAttempt;
import io.aida.plato.model.AssessmentList;
import io.aida.plato.repository2.ActivityBoundCallback;
import io.aida.plato.repository2.AssessmentRepository;
import io.aida.plato.repository2.AssessmentResultsService;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.util.Action;
import io.aida.plato.util.LoginGuard;
import io.aida.plato.util.json.JsonParser;
import io.aida.plato.util.recycler.RecyclerUtils;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

public class AssessmentListFragment extends StarterFragment {

    private RecyclerView recyclerView;

    private View loadingView;
    private SwipeRefreshLayout refreshLayout;

    private LinearLayoutManager layoutManager;
    private AssessmentListAdapter adapter;
    /**
     * Starts as an empty list, so the comparison and lookups in the callbacks have a list to work
     * on before the first load completes.
     */
    private AssessmentList assessmentList = new AssessmentList();
    private AssessmentRepository repository;

    private String featureId4;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        this.featureId4 = getArguments().getString("feature_id");
        this.repository = new AssessmentRepository(getActivity(), this.featureId4, this.level);

    }

    @Override
    public void onViewCreated(View view, Bundle icicle) {
        super.onViewCreated(view, icicle);
        // Registering here pairs with unregistering in onDestroyView, so events are only delivered
        // while the view exists.
        EventBus.getDefault().register(this);
    }


    public void onEvent(PostEvent event) {
        // Only events tagged Assessment are handled. Their data is the JSON text of an Assessment,
        // such as the one AssessmentOptionAdapter posts after saving an answer.
        if (event.type.equals("Assessment")) {

            Assessment assessment = new Assessment(JsonParser.parse(event.data));

            // No adapter exists until the first load has finished, so any earlier event is
            // dropped.
            if (adapter != null) {
                adapter.replaceItem(assessment);
            }

        }
    }


    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onProgressHidden() {
        repository.loadAll(new ResultCallback<AssessmentList>() {
            @Override
            public void onResult(boolean status, AssessmentList polls) {
                if (status && isAttached()) {
                    // A reload and adapter rebuild happens only when the fetched list differs from
                    // the one shown. The fetched result is not stored here; loadAssessment fetches
                    // the list again.
                    if (!assessmentList.equals(polls)) {
                        loadAssessment();
                    }
                }
            }
        });

        // Check user logged in
        LoginGuard.runIfLoggedIn(getActivity(), this.level, new Action() {
            @Override
            public void execute() {

                AssessmentResultsService assessmentResultRepository = new AssessmentResultsService(getActivity(), featureId4, level);

                assessmentResultRepository.syncAllWithCallback(new ResultCallback<AssessmentAttempt>() {
                    @Override
                    public void onResult(boolean success, AssessmentAttempt assessmentAttempt) {
                        if (success) {
                            //update internal representation
                            Assessment q = assessmentList.findByIdentity(assessmentAttempt.getKey());

                            if (q != null && adapter != null) {
                                adapter.replaceItem(q);
                            }
                        }
                    }
                });


            }
        });
    }

    @Override
    public void setupViews() {
        recyclerView = (RecyclerView) getView().findViewById(R.id.list);
        loadingView = getView().findViewById(R.id.loading_container);
        // The loading container is hidden at once, because progress is ended through hideProgress
        // once data arrives.
        loadingView.setVisibility(View.GONE);
        RecyclerUtils.configure(recyclerView);
        refreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_refresh_layout);
    }

    @Override
    public void setupData() {

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh only resets the adapter's items and stops the spinner
                // immediately, without waiting for a fetch.
                adapter.resetItems();
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private void setupList() {
        // Skips the build when a load finishes after the fragment has left its activity or lost
        // its view.
        if (getActivity() != null && getView() != null) {

            layoutManager = new LinearLayoutManager(getActivity());

            // The scroll listener draws further pages from the same repository. It is given to the
            // adapter and also added to the RecyclerView.
            GenericEndlessScrollListener listener = new GenericEndlessScrollListener<>(repository, getView(), layoutManager, false);
            // A new adapter is built on every load, replacing the one that the event and sync
            // callbacks use.
            adapter = new AssessmentListAdapter(getActivity(), assessmentList, listener, getView(), this.level, featureId4);

            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(newAdapter(adapter));
            recyclerView.addOnScrollListener(listener);
        }
    }

    @Override
    public void refresh() {
        palette.applyGradient(getView());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.polls;
    }

    @Override
    public void onRefresh(RefreshCompleteHandler handler) {
        onProgressHidden();
    }

    @Override
    protected void bindContent() {
        loadAssessment();
    }

    private void loadAssessment() {
        // Stores the loaded list, builds the adapter on it and then hides progress, in that order,
        // so the list is in place before progress ends.
        repository.loadAsync(new ActivityBoundCallback<AssessmentList>(this) {
            @Override
            public void onResult(boolean status, AssessmentList polls) {
                assessmentList = polls;
                setupList();
                hideProgress();
            }
        });
    }
}
