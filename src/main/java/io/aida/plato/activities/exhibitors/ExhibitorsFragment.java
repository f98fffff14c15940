/*
 * Screen for one feature's exhibitors, with a search bar that filters the list. onCreate reads
 * "feature_id" and builds the loader, so it must run before any loading. bindContent calls
 * loadAdapter, which fetches with loadAsync and then rebuilds the adapter, layout manager and
 * endless scroll listener. onProgressHidden and onRefresh use loadAll and rebuild only when a
 * successful result differs from the list already held. Search text is forwarded to whatever
 * adapter currently exists.
 */
package io.aida.plato.activities.exhibitors;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import io.aida.plato.model.ExhibitorList;
import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.components.feed.GenericEndlessScrollListener;
import io.aida.plato.components.refresh.RefreshCompleteHandler;
import io.aida.plato.components.search.SearchController;
import io.aida.plato.components.search.SearchListener;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.repository2.ActivityBoundCallback;
import io.aida.plato.repository2.ExhibitorLoader;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.util.AppBarHelper;
import io.aida.plato.util.recycler.RecyclerUtils;

public class ExhibitorsFragment extends StarterFragment {

    private ExhibitorList feature;
    private RecyclerView recyclerView;
    private ExhibitorsAdapter adapter;
    private String featureId;
    private SearchController searchView;
    private ExhibitorLoader loader;
    private RecyclerView.OnScrollListener currentScrollListener;


    @Override
    protected int getLayoutId() {
        return R.layout.exhibitors;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must carry "feature_id". The same id is passed to the adapter and on to the
        // detail intent.
        featureId = getArguments().getString("feature_id");
        loader = new ExhibitorLoader(getActivity(), featureId,level);
    }

    @Override
    public void refresh() {
        // Only the palette gradient is reapplied here; reloading data goes through onRefresh.
        palette.applyGradient(getView());
    }

    @Override
    public void setupViews() {
        recyclerView = (RecyclerView) getView().findViewById(R.id.list);
        RecyclerUtils.configure(recyclerView);
        AppBarHelper.setup((ViewGroup) getView().findViewById(R.id.appbarlayout));
    }

    @Override
    public void setupData() {
        searchView = new SearchController();
        searchView.setup(getActivity(),getView(),palette,false,null,new SearchListener(){

            @Override
            protected void onSearchClosed() {
                // Closing search takes the same path as typing an empty query, so the full list
                // returns.
                onQueryChanged("");
            }

            @Override
            protected void onQueryChanged(String query) {
                // A query typed before the first load finishes is dropped, because no adapter
                // exists yet.
                if(adapter != null){
                    adapter.setSearchQuery(query);
                }
            }

            @Override
            protected void onSearchOpened() {

            }
        });

    }

    @Override
    public void onProgressHidden() {
        // update content

        loader.loadAll(new ResultCallback<ExhibitorList>() {
            @Override
            public void onResult(boolean success, ExhibitorList exhibitorList) {
                // The list is rebuilt only on success while attached and when the result differs.
                // An equal result keeps the current adapter and its rows, and a changed one leads
                // loadAdapter to fetch again with loadAsync.
                if (success && isAttached() && !(feature.equals(exhibitorList))) {
                    feature = exhibitorList;
                    loadAdapter();
                }
            }
        });

    }


    private void loadAdapter() {

        loader.loadAsync(new ActivityBoundCallback<ExhibitorList>(this) {
            @Override
            public void onResult(boolean success, ExhibitorList exhibitorList) {
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                feature = exhibitorList;
                // A fresh endless scroll listener is bound to this loader and layout manager for
                // each rebuilt list.
                GenericEndlessScrollListener endlessScrollListener = new GenericEndlessScrollListener<>(loader,getView(),linearLayoutManager,false);
                adapter = new ExhibitorsAdapter(getActivity(), feature, endlessScrollListener, getView(),level,featureId);
                recyclerView.setLayoutManager(linearLayoutManager);
                recyclerView.setHasFixedSize(true);
                // The adapter is wrapped by the base class's newAdapter before it is installed.
                recyclerView.setAdapter(newAdapter(adapter));
                // Without removing the previous listener, each rebuild would stack another endless
                // scroll listener on the same RecyclerView.
                if (currentScrollListener != null) {
                    recyclerView.removeOnScrollListener(currentScrollListener);
                }
                recyclerView.addOnScrollListener(endlessScrollListener);
                currentScrollListener = endlessScrollListener;
                // Progress is hidden only after the new adapter and listener are in place.
                hideProgress();
            }
        });

    }





    @Override
    public void onRefresh(RefreshCompleteHandler refreshCompleteHandler) {
        // Completion is signalled right after loadAll starts, not when its result arrives.
        onProgressHidden();
        if (refreshCompleteHandler != null) {
            refreshCompleteHandler.complete();
        }
    }

    @Override
    protected void bindContent() {
        loadAdapter();
    }


}
