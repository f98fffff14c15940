/*
 * Shows the user's organisations as a two-column grid, built from ContainerSettings read out of
 * the feature's config. bindContent shows the repository's current items and hides progress.
 * onProgressHidden then calls onRefresh, which fetches the cover image and the user's
 * organisations independently and redraws the grid on success. Typing a search query swaps the
 * grid for a linear list holding at most the one App that loadSub returns. Closing the search
 * restores the grid from getAllItems. The autoLoaded flag makes the auto-open of the first
 * organisation happen at most once per fragment instance.
 */
package io.aida.plato.activities.container.adapters;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.activities.container.splash.PreSplashActivity;
import io.aida.plato.components.aspectviews.CoverImageView;
import io.aida.plato.components.refresh.RefreshCompleteHandler;
import io.aida.plato.components.search.SearchController;
import io.aida.plato.components.search.SearchListener;
import io.aida.plato.model.App;
import io.aida.plato.model.AppList;
import io.aida.plato.model.CoverList;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.repository2.ContainerMyEventsRepository;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.repository2.UserOrganisationRepository;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.json.JsonBuilder;

// The organisations the user belongs to, as a grid; tapping one enters it. A search by an organisation's code lists it
// to join or open.
public class ContainerMyEventsFragment extends StarterFragment {

    private ContainerSettings settings;
    private UserOrganisationRepository organisations;
    private ContainerMyEventsRepository covers;
    private RecyclerView recyclerView;
    private CoverImageView coverView;
    private SearchController searchController;
    /**
     * Kept only in this instance; nothing here saves it in a bundle.
     */
    private boolean autoLoaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This local feature id feeds both the settings lookup and the covers repository.
        String featureId = getArguments().getString("feature_id");
        settings = new ContainerSettings(level.createStore(getActivity()).current().getFeatureById(featureId).getConfig());
        organisations = new UserOrganisationRepository(getActivity(), level.getOrganisationId(), level);
        covers = new ContainerMyEventsRepository(getActivity(), featureId, level);
    }

    @Override
    public void setupViews() {
        recyclerView = (RecyclerView) getView().findViewById(R.id.list);
        coverView = (CoverImageView) getView().findViewById(R.id.cover_image);
        // Only the search box is hidden; setupData still sets up the SearchController.
        if (!settings.isSearchShown()) {
            getView().findViewById(R.id.edit_container).setVisibility(View.GONE);
        }
    }

    @Override
    public void setupData() {
        loadState.attach(this, palette);
        searchController = new SearchController();
        searchController.setup(getActivity(), getView(), palette, false, null, new SearchListener() {
            @Override
            protected void onSearchOpened() {
            }

            @Override
            protected void onQueryChanged(String query) {
                search(query);
            }

            @Override
            protected void onSearchClosed() {
                showApps(organisations.getAllItems());
            }
        });
    }

    private void search(final String query) {
        level.createStore(getActivity()).loadSub(query, new ResultCallback<App>() {
            @Override
            public void onResult(boolean success, App result) {
                if (!isAttached()) {
                    return;
                }
                // A failed lookup leaves this list empty, so the results show no rows. A
                // successful one adds exactly one App.
                AppList found = new AppList();
                if (success) {
                    found.add(result);
                }
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                recyclerView.setAdapter(newAdapter(new SubOrganisationAdapter(getActivity(), found, level, query, searchController)));
            }
        });
    }

    @Override
    protected void bindContent() {
        showApps(organisations.getAllItems());
        hideProgress();
    }

    @Override
    protected void onProgressHidden() {
        // Passes a null handler, since this call does not come from a pull-to-refresh.
        onRefresh(null);
    }

    @Override
    public void onRefresh(final RefreshCompleteHandler handler) {
        // The two fetches run side by side; neither waits for the other, and either may finish
        // first.
        covers.loadAll(new ResultCallback<CoverList>() {
            @Override
            public void onResult(boolean success, CoverList result) {
                // The cover changes only when the result has a single cover. Otherwise the
                // previous image stays.
                if (success && isAttached() && result.getSingleCover() != null) {
                    coverView.setCover(result.getSingleCover().getImageList());
                }
            }
        });
        organisations.fetchUserOrganisations(new ResultCallback<AppList>() {
            @Override
            public void onResult(boolean success, AppList result) {
                // The handler is completed on failure too, and even when detached, so a refresh
                // indicator stops either way.
                if (handler != null) {
                    handler.complete();
                }
                if (success && isAttached()) {
                    showApps(result);
                }
            }
        });
    }

    private void showApps(AppList joined) {
        // With autoLoadFirst on, a first call with two organisations sets autoLoaded and opens
        // PreSplashActivity for the first one. A later call from onRefresh then skips this. If the
        // first call has zero organisations, the flag stays false, so a later non-empty fetch
        // still triggers it.
        if (settings.isAutoLoadFirst() && !autoLoaded && joined.size() > 0) {
            autoLoaded = true;
            Intent intent = new Intent(getActivity(), PreSplashActivity.class);
            new IntentBuilder(intent).putParcelable("level", joined.get(0).getOrganisationLevel()).apply();
            startActivity(intent);
        }
        // Copied so the extra tile below is not added to the list the caller passed in.
        AppList apps = new AppList();
        apps.addAll(joined);
        if (settings.canCreateApp()) {
            // Appends a placeholder App whose only field is id "-1", as one more grid tile.
            apps.add(new App(new JsonBuilder().put("id", "-1").build()));
        }
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerView.setAdapter(newAdapter(new AppGridAdapter(getActivity(), apps, level, null)));
    }

    @Override
    public void refresh() {
        palette.applyGradient(getView());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.container_my_events;
    }
}
