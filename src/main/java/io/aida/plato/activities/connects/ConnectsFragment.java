/*
 * Shows the users of one connect group in a vertical RecyclerView. onCreate turns the fragment
 * arguments into a GroupTab config and a ConnectGroupUsers loader. bindContent then calls
 * setupList, whose async load stores the result in connects, builds a fresh UserCardAdapter and
 * hides progress. When progress is hidden, a second loadAll runs unless the group is search-only.
 * setupList is repeated only if that result differs from the list already held.
 */
package io.aida.plato.activities.connects;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.flipboard.bottomsheet.BottomSheetLayout;

import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.model.GroupTab;
import io.aida.plato.model.UserList;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.repository2.ActivityBoundCallback;
import io.aida.plato.repository2.ConnectGroupUsers;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.util.json.JsonParser;
import io.aida.plato.util.recycler.RecyclerUtils;

public class ConnectsFragment extends StarterFragment {

    private RecyclerView recyclerView;
    private BottomSheetLayout bottomSheet;
    private UserCardAdapter adapter;
    private View loadingContainer;
    private ConnectGroupUsers connectsLoader;
    private UserList connects = new UserList();
    private LinearLayoutManager layoutManager;
    private GroupTab connectConfig;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects arguments carrying feature_id, connect_id and a JSON string under "group";
        // without a bundle, args is null and the getString calls throw.
        final Bundle args = getArguments();
        final String featureId = args.getString("feature_id");
        final String connectId = args.getString("connect_id");
        connectConfig = new GroupTab(JsonParser.parse(args.getString("group")));
        // The loader is keyed by feature id, connect id and the group's own id together.
        this.connectsLoader = new ConnectGroupUsers(getActivity(), level, featureId, connectId, connectConfig.getId());
        // One layout manager is created here and reused by every adapter that setupList attaches.
        this.layoutManager = new LinearLayoutManager(getActivity());
    }

    @Override
    public void onProgressHidden() {
        RecyclerUtils.reset(adapter, layoutManager);
        // Search-only groups skip this refresh, so their list comes only from the setupList call
        // made by bindContent.
        if(!connectConfig.isSearchOnly()) {
            connectsLoader.loadAll(new ResultCallback<UserList>() {
                @Override
                public void onResult(boolean success, UserList result) {
                    // The result is ignored when the load failed or when isAttached reports false.
                    if (success && isAttached()) {
                        // Relies on UserList.equals: an equal result keeps the current adapter and
                        // scroll position, and a different one triggers a new load through
                        // setupList instead of using this result.
                        if(!ConnectsFragment.this.connects.equals(result)) {
                            //make an effort to only update if something has really changed
                            setupList();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void setupViews() {
        recyclerView = (RecyclerView) getView().findViewById(R.id.list);
        bottomSheet = (BottomSheetLayout) getView().findViewById(R.id.bottomsheet);
        loadingContainer = getView().findViewById(R.id.loading_container);
        // Kept hidden here; setupList ends the loading phase with hideProgress instead.
        loadingContainer.setVisibility(View.GONE);
        RecyclerUtils.configure(this.recyclerView);
    }

    @Override
    public void setupData() {

    }

    private void setupList() {
        connectsLoader.loadAsync(new ActivityBoundCallback<UserList>(this) {
            @Override
            public void onResult(boolean success, UserList result) {
                // Kept so the next comparison in onProgressHidden is made against what is actually
                // displayed.
                ConnectsFragment.this.connects = result;
                // A null click listener makes each card fall back to UserCardAdapter's own profile
                // or user-modal navigation.
                adapter = new UserCardAdapter(ConnectsFragment.this.getActivity(), ConnectsFragment.this.connects, level, null);
                ConnectsFragment.this.recyclerView.setLayoutManager(layoutManager);
                ConnectsFragment.this.recyclerView.setHasFixedSize(true);
                // The raw adapter goes through the inherited newAdapter before being attached.
                ConnectsFragment.this.recyclerView.setAdapter(newAdapter(adapter));
                hideProgress();
            }
        });
    }

    @Override
    public void refresh() {
        // Only reapplies the palette gradient to the root view; no data is reloaded.
        palette.applyGradient(getView());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.users;
    }

    @Override
    protected void bindContent() {
        // Content binding always starts a load, whatever the search-only flag checked in
        // onProgressHidden says.
        setupList();
    }
}
