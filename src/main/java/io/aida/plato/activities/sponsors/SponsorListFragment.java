/*
 * Lists the sponsor categories of one feature. bindContent calls loadSponsors, which loads the
 * list asynchronously and rebuilds the RecyclerView with a new adapter, endless scroll listener
 * and sticky header decoration. Once progress hides, onRefresh loads the full list and rebuilds
 * only when the result differs from the list already shown.
 */
package io.aida.plato.activities.sponsors;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.components.feed.GenericEndlessScrollListener;
import io.aida.plato.components.refresh.RefreshCompleteHandler;
import io.aida.plato.model.SponsorList;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.repository2.ActivityBoundCallback;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.repository2.SponsorCategoryRepository;

public class SponsorListFragment extends StarterFragment {

    private SponsorCategoryRepository sponsorsSource;
    /**
     * Starts empty, so onRefresh can compare against it before the first load has finished.
     */
    private SponsorList sponsors = new SponsorList();
    private SponsorListAdapter adapter;
    private ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration wrappedAdapter;
    private RecyclerView recyclerView;
    private String featureId;
    private RecyclerView.OnScrollListener currentScrollListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        this.featureId = bundle.getString("feature_id");
        this.sponsorsSource = new SponsorCategoryRepository(getActivity(), featureId, level);
    }

    @Override
    protected void onProgressHidden() {
        // A null handler marks this as a refresh that no pull gesture started.
        onRefresh(null);
    }

    @Override
    public void setupViews() {
        recyclerView = (RecyclerView)getView().findViewById(R.id.list);
        // The loading container is hidden straight away because progress is handled through the
        // inherited load state.
        getView().findViewById(R.id.loading_container).setVisibility(View.GONE);
    }

    @Override
    public void setupData() {
        loadState.attach(this, palette);
    }

    private void loadSponsors() {
        sponsorsSource.loadAsync(new ActivityBoundCallback<SponsorList>(this) {
            @Override
            public void onResult(boolean success, final SponsorList result) {
                sponsors = result;
                // The old decoration is removed before a new one is added below, so headers are
                // not drawn twice after a reload.
                recyclerView.removeItemDecoration(wrappedAdapter);
                recyclerView.removeAllViews();
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                // The listener pages through the same repository as the list, with the layout
                // manager passed in to track scrolling.
                GenericEndlessScrollListener endlessScrollListener = new GenericEndlessScrollListener<SponsorList>(sponsorsSource, getView(), layoutManager, true);
                adapter = new SponsorListAdapter(getActivity(), sponsors, endlessScrollListener, getView(), level, featureId);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setHasFixedSize(true);
                recyclerView.setAdapter(newAdapter(adapter));
                // Only one endless scroll listener stays attached; without this step every reload
                // would add another.
                if (currentScrollListener != null) {
                    recyclerView.removeOnScrollListener(currentScrollListener);
                }
                recyclerView.addOnScrollListener(endlessScrollListener);
                // Remembered so the next rebuild can detach it.
                currentScrollListener = endlessScrollListener;
                wrappedAdapter = new ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration(adapter);
                recyclerView.addItemDecoration(wrappedAdapter);
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                hideProgress();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.sponsors;
    }

    @Override
    public void refresh() {
        palette.applyGradient(getView());
    }

    @Override
    public void onRefresh(final RefreshCompleteHandler refreshHandler) {
        this.sponsorsSource.loadAll(new ResultCallback<SponsorList>() {
            @Override
            public void onResult(boolean success, SponsorList result) {
                if(refreshHandler != null) {
                    // The refresh handler is completed whether or not the load succeeded.
                    refreshHandler.complete();
                }
                // Rebuilds only on success, while attached, and when the result differs from the
                // list on screen. loadSponsors then loads again and replaces sponsors with that
                // newer result.
                if(success && isAttached() && !sponsors.equals(result)) {
                    sponsors = result;
                    loadSponsors();
                }
            }
        });
    }

    @Override
    protected void bindContent() {
        loadSponsors();
    }
}
