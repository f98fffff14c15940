/*
 * Lists the user's favourite companies in a searchable single-column list. Data comes from the
 * inherited tracker's fetchFavouriteCompanies, which is used for the initial binding and for
 * refresh alike. A new adapter is built only when the fetch succeeds with a list that differs from
 * the one held. Search queries go to the adapter once it exists.
 */
package io.aida.plato.activities.marketplace;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.components.feed.EndlessScrollListener;
import io.aida.plato.components.refresh.RefreshCompleteHandler;
import io.aida.plato.components.search.SearchController;
import io.aida.plato.components.search.SearchListener;
import io.aida.plato.model.BusinessList;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.util.AppBarHelper;
import io.aida.plato.util.recycler.RecyclerUtils;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

public class CompaniesFragment extends StarterFragment {
    private CompanyAdapter adapter;
    private SearchController search;
    private RecyclerView list;
    private LayoutInflater inflater;
    /**
     * Empty at start, so the first successful non-empty fetch always differs and builds the list.
     */
    private BusinessList companies = new BusinessList();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        inflater = getActivity().getLayoutInflater();
    }

    @Override
    public void onProgressHidden() {
        // The shown list is the favourite companies from the tracker, not a repository load.
        tracker.fetchFavouriteCompanies(new ResultCallback<BusinessList>() {
            @Override
            public void onResult(boolean success, BusinessList result) {
                // Progress is hidden whenever the fragment is still attached, even after a failed
                // or unchanged fetch. A rebuild happens only on success with a different list.
                if (isAttached()) {
                    if (success && !companies.equals(result)) {
                        companies = result;
                        buildAdapter();
                    }
                    hideProgress();
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.categories;
    }

    @Override
    public void setupViews() {
        list = getView().findViewById(R.id.list);
        RecyclerUtils.configure(list);
        AppBarHelper.setup(getView().findViewById(R.id.appbarlayout));
    }

    @Override
    public void setupData() {
        search = new SearchController();
        search.setup(getActivity(), getView(), palette, false, null, new SearchListener() {
            @Override
            protected void onSearchClosed() {
                // Closing search is turned into an empty query, clearing the adapter's query.
                onQueryChanged("");
            }

            @Override
            protected void onSearchOpened() {

            }

            @Override
            protected void onQueryChanged(String query) {
                // Null until the first successful fetch has built an adapter, so earlier queries
                // are ignored.
                if (adapter != null) {
                    adapter.setSearchQuery(query);
                }
            }
        });
    }

    /**
     * Builds synchronously from the companies field, so that field must already hold the list to
     * show.
     */
    private void buildAdapter() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // loadMore does nothing; the whole favourites list arrives in one fetch.
        EndlessScrollListener listener = new EndlessScrollListener(layoutManager) {
            @Override
            public void loadMore() {

            }
        };
        // editable is false here, so tapping a company opens the read-only company screen, not the
        // editor.
        adapter = new CompanyAdapter(getActivity(), companies, level, false, listener, getView());
        list.setLayoutManager(layoutManager);
        list.setHasFixedSize(true);
        list.setAdapter(newAdapter(adapter));
    }

    @Override
    public void refresh() {
        palette.applyGradient(getView());
    }

    @Override
    public void onRefresh(RefreshCompleteHandler handler) {
        onProgressHidden();
    }

    @Override
    protected void bindContent() {
        // Initial binding and pull-to-refresh both go through the same fetch and the same equality
        // check.
        onProgressHidden();
    }
}
