/*
 * Shows a searchable three-column grid of categories loaded from a category repository. The grid
 * is first built in bindContent, which loads categories asynchronously and replaces the adapter.
 * When the progress indicator hides, or on refresh, the full category list is fetched again, and
 * the grid is rebuilt only if the list changed. Search text is passed on to the current adapter as
 * a filter.
 */
package io.aida.plato.activities.marketplace;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.components.feed.EndlessScrollListener;
import io.aida.plato.components.refresh.RefreshCompleteHandler;
import io.aida.plato.components.search.SearchController;
import io.aida.plato.components.search.SearchListener;
import io.aida.plato.model.CategoryList;
import io.aida.plato.repository2.ActivityBoundCallback;
import io.aida.plato.repository2.CategoryRepository;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.util.AppBarHelper;
import io.aida.plato.util.recycler.RecyclerUtils;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

public class CategoriesFragment extends StarterFragment {
    private CategoryGridAdapter adapter;
    private SearchController search;
    private RecyclerView list;
    /**
     * Starts as an empty list, so the first reload result counts as a change unless it is equal to
     * an empty list.
     */
    private CategoryList categories = new CategoryList();
    private CategoryRepository repository;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        repository = new CategoryRepository(getActivity(), level);
    }

    @Override
    public void onProgressHidden() {
        // Rebuilds only when the load succeeded and the fragment is still attached, so a late
        // result cannot touch views that are gone.
        repository.loadAll(new ResultCallback<CategoryList>() {
            @Override
            public void onResult(boolean success, CategoryList result) {
                if (success && isAttached()) {
                    // Skipping the rebuild for an equal list keeps the existing adapter and the
                    // search query already set on it.
                    if (!categories.equals(result)) {
                        categories = result;
                        buildAdapter();
                    }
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
                // Closing search passes an empty query, which clears the filter on the grid.
                onQueryChanged("");
            }

            @Override
            protected void onSearchOpened() {

            }

            @Override
            protected void onQueryChanged(String query) {
                // The adapter is null until the first load finishes, so a query typed before then
                // is not applied.
                if (adapter != null) {
                    adapter.setSearchQuery(query);
                }
            }
        });
    }

    private void buildAdapter() {
        repository.loadAsync(new ActivityBoundCallback<CategoryList>(this) {
            @Override
            public void onResult(boolean success, CategoryList categoriesLoaded) {
                GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
                categories = categoriesLoaded;
                // loadMore does nothing, so the grid shows only what one load returns.
                EndlessScrollListener listener = new EndlessScrollListener(layoutManager) {
                    @Override
                    public void loadMore() {
                    }
                };
                adapter = new CategoryGridAdapter(getActivity(), categories, level, listener, getView());
                list.setLayoutManager(layoutManager);
                list.setHasFixedSize(true);
                list.setAdapter(newAdapter(adapter));
                hideProgress();
            }
        });
    }

    @Override
    public void refresh() {
        palette.applyGradient(getView());
    }

    @Override
    public void onRefresh(RefreshCompleteHandler handler) {
        // The handler is completed right after the reload starts, not when its result arrives.
        onProgressHidden();
        if (handler != null) {
            handler.complete();
        }
    }

    @Override
    protected void bindContent() {
        // Content binding builds the grid from a fresh asynchronous load.
        buildAdapter();
    }
}
