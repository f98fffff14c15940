/*
 * Lists the jobs of one state from a JobRepository built for the feature, the level and the state
 * id parsed from the "job_state" argument. bindContent fills the list from loadAsync. Once
 * progress is hidden a loadAll runs, and the list is rebuilt only when that returns a list
 * different from the one shown. Each rebuild creates a fresh layout manager, adapter and
 * endless-scroll listener and swaps out the previous listener.
 */
package io.aida.plato.activities.workforce;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.components.feed.GenericEndlessScrollListener;
import io.aida.plato.components.refresh.RefreshCompleteHandler;
import io.aida.plato.model.JobConfig;
import io.aida.plato.model.JobState;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.repository2.ActivityBoundCallback;
import io.aida.plato.repository2.JobRepository;
import io.aida.plato.repository2.JobsConfigurationRepository;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.util.json.JsonParser;

// The worker's jobs in one job state (one tab of WorkforceTabsFragment)
public class JobStateFragment extends StarterFragment {

    private String featureId;
    private JobRepository loader;
    private JobsConfigurationRepository jobsConfig;
    /**
     * Starts empty rather than null, so the equals check in onRefresh works before the first load
     * returns.
     */
    private io.aida.plato.model.JobList jobs = new io.aida.plato.model.JobList();
    private RecyclerView recyclerView;
    /**
     * Kept so a rebuild can detach the previous endless-scroll listener; without it each rebuild
     * would add another listener to the same list.
     */
    private RecyclerView.OnScrollListener currentScrollListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        featureId = bundle.getString("feature_id");
        JobState jobState = new JobState(JsonParser.parse(bundle.getString("job_state")));
        loader = new JobRepository(getActivity(), featureId, level, jobState.getStateId());
        jobsConfig = new JobsConfigurationRepository(getActivity(), featureId, level);
    }

    @Override
    public void setupViews() {
        recyclerView = (RecyclerView) getView().findViewById(R.id.list);
        // The layout's loading container is hidden from the start.
        getView().findViewById(R.id.loading_container).setVisibility(View.GONE);
    }

    @Override
    public void setupData() {
        loadState.attach(this, palette);
    }

    @Override
    protected void onProgressHidden() {
        // After the first display, triggers a full load with no pull-to-refresh handler to
        // complete.
        onRefresh(null);
    }

    private void loadJobs() {
        loader.loadAsync(new ActivityBoundCallback<io.aida.plato.model.JobList>(this) {
            @Override
            public void onResult(boolean success, io.aida.plato.model.JobList data) {
                // Everything is rebuilt on each load: the adapter gets the cached job
                // configuration, and the scroll listener pages through the same loader.
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                jobs = data;
                JobConfig config = jobsConfig.getCached();
                GenericEndlessScrollListener scrollListener = new GenericEndlessScrollListener(loader, getView(), layoutManager, false);
                WorkerJobsAdapter adapter = new WorkerJobsAdapter(getActivity(), jobs, level, featureId, config, scrollListener, getView());
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setHasFixedSize(true);
                recyclerView.setAdapter(newAdapter(adapter));
                if (currentScrollListener != null) {
                    recyclerView.removeOnScrollListener(currentScrollListener);
                }
                recyclerView.addOnScrollListener(scrollListener);
                currentScrollListener = scrollListener;
                hideProgress();
            }
        });
    }

    @Override
    public void onRefresh(final RefreshCompleteHandler handler) {
        loader.loadAll(new ResultCallback<io.aida.plato.model.JobList>() {
            @Override
            public void onResult(boolean success, io.aida.plato.model.JobList data) {
                // The handler is completed whether or not the load succeeded, so the refresh
                // indicator stops either way.
                if (handler != null) {
                    handler.complete();
                }
                // Rebuilds only on success, while attached and when the data changed; an unchanged
                // list keeps the current adapter.
                if (success && isAttached() && !jobs.equals(data)) {
                    loadJobs();
                }
            }
        });
    }

    @Override
    protected void bindContent() {
        loadJobs();
    }

    @Override
    public void refresh() {
        palette.applyGradient(getView());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.simple_list;
    }
}
