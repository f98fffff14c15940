/*
 * Shows one tab of admin polls, drafts or sent, for the single feature named by the "feature_id"
 * argument. Data is fetched through PollsService each time onProgressHidden runs, and the adapter
 * is rebuilt only when the result differs from the list already held. bindContent builds an
 * adapter over the initially empty list and then calls hideProgress. A successful publish calls
 * onProgressHidden again.
 */
package io.aida.plato.activities.admin;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.model.PollList;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.repository2.PollsService;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.util.recycler.RecyclerUtils;

public class PollListFragment extends StarterFragment {
    private RecyclerView recyclerView;
    private View loadingView;
    private PollCardAdapter adapter;
    private LinearLayoutManager layoutManager;
    private PollList polls = new PollList();
    private boolean published;
    private PollsService loader;
    /**
     * Set from the "feature_id" argument; it is used both for fetching here and for publishing in
     * the card adapter.
     */
    private String featureId5;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // If the argument is missing, the default of true means the sent polls are shown.
        published = args.getBoolean("is_published", true);
        featureId5 = args.getString("feature_id");
        loader = new PollsService(getActivity(), featureId5, level);
    }

    @Override
    public void onProgressHidden() {
        // Resets the current adapter and layout manager before the loading view is shown and the
        // fetch starts.
        RecyclerUtils.reset(adapter, layoutManager);
        loadingView.setVisibility(View.VISIBLE);
        loader.fetchPublished(Boolean.valueOf(published), new ResultCallback<PollList>() {
            @Override
            public void onResult(boolean succeeded, PollList object) {
                // The loading view is hidden for every result, whatever its outcome.
                loadingView.setVisibility(View.GONE);
                // Results that fail or arrive after detaching leave the list as it is.
                if(succeeded && isAttached()) {
                    // The comparison depends on PollList.equals; an equal result keeps the
                    // existing adapter and its scroll state.
                    if(!polls.equals(object)) {
                        polls = object;
                        setupAdapter();
                    }
                }
            }
        });

    }

    @Override
    public void setupViews() {
        recyclerView = (RecyclerView) getView().findViewById(R.id.list);
        loadingView = getView().findViewById(R.id.loading_container);
        loadingView.setVisibility(View.GONE);
        RecyclerUtils.configure(recyclerView);
    }

    @Override
    public void setupData() {

    }

    private void setupAdapter() {
        layoutManager = new LinearLayoutManager(getActivity());
        // The feature id is passed on so that publishing from a card targets the same polls
        // feature this list loads.
        adapter = new PollCardAdapter(getActivity(), polls, published, level, featureId5, new PollCardAdapter.OnPollSentListener() {
            @Override
            public void onSent() {
                onProgressHidden();
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(newAdapter(adapter));
    }

    @Override
    public void refresh() {
        palette.applyGradient(getView());
    }

    @Override
    protected void bindContent() {
        // Builds an adapter over whatever polls are held, possibly none, before progress is
        // hidden.
        setupAdapter();
        hideProgress();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.simple_list;
    }
}
