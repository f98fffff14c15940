package io.aida.plato.activities.container.adapters;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.activities.container.splash.PreSplashActivity;
import io.aida.plato.components.refresh.RefreshCompleteHandler;
import io.aida.plato.model.App;
import io.aida.plato.model.AppList;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.repository2.UserOrganisationRepository;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.json.JsonBuilder;

// The organisations the user belongs to, as a grid; tapping one enters it
public class ContainerMyEventsFragment extends StarterFragment {

    private ContainerSettings settings;
    private UserOrganisationRepository organisations;
    private RecyclerView recyclerView;
    private boolean autoLoaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String featureId = getArguments().getString("feature_id");
        settings = new ContainerSettings(level.createStore(getActivity()).current().getFeatureById(featureId).getConfig());
        organisations = new UserOrganisationRepository(getActivity(), level.getOrganisationId(), level);
    }

    @Override
    public void setupViews() {
        recyclerView = (RecyclerView) getView().findViewById(R.id.list);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
    }

    @Override
    public void setupData() {
        loadState.attach(this, palette);
    }

    @Override
    protected void bindContent() {
        showApps(organisations.getAllItems());
        hideProgress();
    }

    @Override
    protected void onProgressHidden() {
        onRefresh(null);
    }

    @Override
    public void onRefresh(final RefreshCompleteHandler handler) {
        organisations.fetchUserOrganisations(new ResultCallback<AppList>() {
            @Override
            public void onResult(boolean success, AppList result) {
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
        if (settings.isAutoLoadFirst() && !autoLoaded && joined.size() > 0) {
            autoLoaded = true;
            Intent intent = new Intent(getActivity(), PreSplashActivity.class);
            new IntentBuilder(intent).putParcelable("level", joined.get(0).getOrganisationLevel()).apply();
            startActivity(intent);
        }
        AppList apps = new AppList();
        apps.addAll(joined);
        if (settings.canCreateApp()) {
            apps.add(new App(new JsonBuilder().put("id", "-1").build()));
        }
        recyclerView.setAdapter(newAdapter(new AppGridAdapter(getActivity(), apps, level, null)));
    }

    @Override
    public void refresh() {
        palette.applyGradient(getView());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.feature_groups_grid;
    }
}
