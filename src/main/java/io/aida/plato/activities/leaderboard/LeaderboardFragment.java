/*
 * Shows a leaderboard of either teams or users, chosen once from the fragment arguments, and lets
 * the user filter it by search. onCreate builds only the repository for the chosen mode, so every
 * later branch must test useTeams the same way. setupAdapter reads the repository asynchronously
 * and rebuilds the layout manager and adapter. onProgressHidden and pull-to-refresh fetch fresh
 * data and rebuild only when the result differs from the list last shown. Search queries go to
 * whichever adapter exists.
 */
package io.aida.plato.activities.leaderboard;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.components.refresh.RefreshCompleteHandler;
import io.aida.plato.components.search.SearchController;
import io.aida.plato.components.search.SearchListener;
import io.aida.plato.model.ParticipantList;
import io.aida.plato.model.UserList;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.repository2.ActivityBoundCallback;
import io.aida.plato.repository2.LeaderboardRepository;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.repository2.TeamLeaderboardRepository;
import io.aida.plato.util.AppBarHelper;
import io.aida.plato.util.recycler.RecyclerUtils;

public class LeaderboardFragment extends StarterFragment {

    private RecyclerView recyclerView;
    private UserLeaderboardAdapter userAdapter;
    private TeamLeaderboardAdapter teamAdapter;
    private LinearLayoutManager layoutManager;
    private LeaderboardRepository leaderboardRepository;
    private TeamLeaderboardRepository teamRepository;
    private SearchController searchController;
    private String featureId;
    /**
     * Passed to the user repository and adapter to pick monthly rather than all-time points; it is
     * not used in team mode.
     */
    private boolean monthly;
    private boolean useTeams;
    private UserList users = new UserList();
    private ParticipantList teams = new ParticipantList();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        featureId = bundle.getString("feature_id");
        monthly = bundle.getBoolean("monthly", false);
        useTeams = bundle.getBoolean("use_teams", false);
        // Only one repository is created; the other stays null for the fragment's lifetime.
        if (useTeams) {
            teamRepository = new TeamLeaderboardRepository(getActivity(), featureId, level);
        } else {
            leaderboardRepository = new LeaderboardRepository(getActivity(), featureId, level, monthly);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.leaderboard;
    }

    @Override
    public void onProgressHidden() {
        // Both adapters are null until the first load completes, hence the checks.
        if (userAdapter != null) {
            RecyclerUtils.reset(userAdapter, layoutManager);
        }
        if (teamAdapter != null) {
            RecyclerUtils.reset(teamAdapter, layoutManager);
        }

        if (useTeams) {
            teamRepository.loadAll(new ResultCallback<ParticipantList>() {
                @Override
                public void onResult(boolean success, ParticipantList result) {
                    // Rebuilds only on a successful load while the fragment is still attached and
                    // the list has changed. setupAdapter then reads the data again through
                    // loadAsync.
                    if (success && isAttached() && !(teams.equals(result))) {
                        setupAdapter();
                    }
                }
            });
        } else {
            leaderboardRepository.loadAll(new ResultCallback<UserList>() {
                @Override
                public void onResult(boolean success, UserList result) {
                    if (success && isAttached() && !(users.equals(result))) {
                        setupAdapter();
                    }
                }
            });
        }
    }


    @Override
    public void setupViews() {
        recyclerView = (RecyclerView) getView().findViewById(R.id.list);
        RecyclerUtils.configure(recyclerView);
        AppBarHelper.setup((ViewGroup) getView().findViewById(R.id.appbarlayout));
    }

    @Override
    public void setupData() {
        searchController = new SearchController();
        searchController.setup(getActivity(), getView(), palette, false, null, new SearchListener() {
            @Override
            protected void onSearchClosed() {
                // Closing search sends an empty query, which the adapters treat as a request to
                // show the full list again.
                onQueryChanged("");
            }

            @Override
            protected void onQueryChanged(String query) {
                if (userAdapter != null) {
                    userAdapter.filter(query);
                }
                if (teamAdapter != null) {
                    teamAdapter.filter(query);
                }
            }

            @Override
            protected void onSearchOpened() {

            }
        });
    }

    @Override
    public void refresh() {
        palette.applyGradient(getView());
    }

    @Override
    public void onRefresh(RefreshCompleteHandler handler) {
        // Refresh reuses the same reload path; the completion handler is not called here.
        onProgressHidden();
    }

    @Override
    protected void bindContent() {
        setupAdapter();
    }

    private void setupAdapter() {
        if (useTeams) {
            // Each result creates a new layout manager and adapter, so the new adapter starts from
            // the full, unfiltered list.
            teamRepository.loadAsync(new ActivityBoundCallback<ParticipantList>(this) {
                @Override
                public void onResult(boolean success, ParticipantList result) {
                    teams = result;
                    layoutManager = new LinearLayoutManager(getActivity());
                    teamAdapter = new TeamLeaderboardAdapter(getActivity(), teams, level, featureId);
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setAdapter(teamAdapter);
                    hideProgress();
                }
            });
        } else {
            leaderboardRepository.loadAsync(new ActivityBoundCallback<UserList>(this) {
                @Override
                public void onResult(boolean success, UserList result) {
                    users = result;
                    layoutManager = new LinearLayoutManager(getActivity());
                    userAdapter = new UserLeaderboardAdapter(getActivity(), users, level, featureId, monthly);
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setAdapter(userAdapter);
                    hideProgress();
                }
            });
        }
    }
}
