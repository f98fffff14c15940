/*
 * Shows a connect feature's users as one pager tab per group, plus a search list that replaces the
 * pager while search is open. loadConnectData fetches connect identities, builds tabs from the
 * single identity's groups that have a non-empty id, and loads the first tab. The shared
 * selectedIndex, set by page changes, picks the group both for the search list built in the
 * background and for each query. Queries filter locally, or for search-only groups ask the server.
 * Refresh reloads the current tab and rebuilds tabs only when fetched identities differ.
 */
package io.aida.plato.activities.connects;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;

import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.components.fragments.TabFragmentAdapter;
import io.aida.plato.components.refresh.RefreshCompleteHandler;
import io.aida.plato.components.search.SearchController;
import io.aida.plato.components.search.SearchListener;
import io.aida.plato.model.ConnectIdentity;
import io.aida.plato.model.ConnectIdentityList;
import io.aida.plato.model.GroupTab;
import io.aida.plato.model.User;
import io.aida.plato.model.UserList;
import io.aida.plato.repository2.ActivityBoundCallback;
import io.aida.plato.repository2.ConnectGroupUsers;
import io.aida.plato.repository2.ConnectRepository;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.util.AppBarHelper;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.recycler.RecyclerUtils;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

import java.util.Collections;
import java.util.Comparator;

public class UsersConnectFragment extends StarterFragment {

    private ViewPager pager;
    private TabLayout tabs;
    private RecyclerView list;
    private SearchController searchController;
    private TabFragmentAdapter pagerAdapter;
    /**
     * Latest connect identities; tab building, group lookup and every search handler read its
     * single identity.
     */
    private ConnectIdentityList connect;
    private UserCardAdapter userAdapter;
    private ConnectRepository connectsRequest;
    /**
     * Position of the current page, counted only over groups with a non-empty id; it is reset to 0
     * whenever tabs are rebuilt.
     */
    private int selectedIndex = 0;
    private String featureId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The feature id from the arguments scopes every repository request this fragment makes.
        featureId = getArguments().getString("feature_id");
        connectsRequest = new ConnectRepository(getActivity(), featureId, level);
    }

    /**
     * First reloads the visible tab's fragment from whatever adapter the pager holds, then fetches
     * all connects. Tabs are rebuilt only when the fetch succeeds, the fragment is still attached,
     * and the result differs by equals from the current list.
     */
    @Override
    public void onProgressHidden() {
        int currentTabIndex = pager.getCurrentItem();
        TabFragmentAdapter pagerAdapter = (TabFragmentAdapter) pager.getAdapter();
        if ((pagerAdapter != null) && (pagerAdapter.hasFragments())) {
            pagerAdapter.getFragment(currentTabIndex).load();
        }
        connectsRequest.loadAll(new ResultCallback<ConnectIdentityList>() {
            @Override
            public void onResult(boolean success, ConnectIdentityList value) {
                if (success && isAttached()) {
                    ConnectIdentityList newConnects = value;
                    if (!connect.equals(newConnects)) {
                        connect = newConnects;
                        loadConnectData();
                    }
                }
            }
        });
    }

    @Override
    public void setupViews() {
        palette.applyGradient(getView());
        tabs = (TabLayout) getView().findViewById(R.id.tabs);
        pager = (ViewPager) getView().findViewById(R.id.pager);
        list = (RecyclerView) getView().findViewById(R.id.list);
        RecyclerUtils.configure(list);
        ViewGroup layout = (ViewGroup) getView().findViewById(R.id.appbarlayout);
        AppBarHelper.setup(layout);
    }

    @Override
    public void setupData() {
        // The search list starts hidden, so the pager shows until search opens.
        list.setVisibility(View.GONE);
        searchController = new SearchController();
        searchController.setup(getActivity(), getView(), palette, false, null, new SearchListener() {
            // Swaps the pager for the search list and builds its contents from the selected
            // group's cached users.
            @Override
            protected void onSearchOpened() {
                pager.setVisibility(View.GONE);
                list.setVisibility(View.VISIBLE);
                loadUsers();
            }

            // Restoring the pager and passing an empty query clears any filter or server results
            // left in the search list.
            @Override
            protected void onSearchClosed() {
                pager.setVisibility(View.VISIBLE);
                list.setVisibility(View.GONE);
                onQueryChanged("");
            }

            @Override
            protected void onQueryChanged(String query) {
                // Without a single identity, or without a group matching selectedIndex, there is
                // nothing to search, so the query is ignored.
                ConnectIdentity connectIdentity = connect.getSingleIdentity();
                GroupTab groupTab = connectIdentity == null ? null : getSelectedGroup(connectIdentity);
                if (groupTab == null) {
                    return;
                }
                if (userAdapter != null) {
                    if (groupTab.isSearchOnly()) {
                        // Search-only groups start from an empty list on every query change, so
                        // queries of up to two characters show nothing. For example, "ab" clears
                        // the list, while "abc" starts a server search whose results replace it.
                        userAdapter.setItems(new UserList());
                        if (query.length() > 2) {
                            ConnectGroupUsers request = new ConnectGroupUsers(getActivity(), level, featureId, connectIdentity.getIdentity(), groupTab.getId());
                            request.searchUsers(query, new ResultCallback<UserList>() {
                                @Override
                                public void onResult(boolean success, UserList value) {
                                    if (success) {
                                        userAdapter.setItems(value);
                                    }
                                }
                            });
                        }
                    } else {
                        userAdapter.filter(query);
                    }
                }
            }
        });
    }

    /**
     * Builds the search list from cache in the background; pagerAdapter is set only by setupTabs,
     * so nothing happens before the first connect data has arrived.
     */
    private void loadUsers() {
        if (pagerAdapter != null) {
            com.arasthel.asyncjob.AsyncJob.AsyncJobBuilder<UserList> builder = new com.arasthel.asyncjob.AsyncJob.AsyncJobBuilder<>();
            builder.doInBackground(new com.arasthel.asyncjob.AsyncJob.AsyncAction<UserList>() {
                @Override
                public UserList doAsync() {
                    // Runs off the main thread and reads only the cached users of the selected
                    // group; no request is sent from here.
                    UserList items = new UserList();
                    ConnectIdentity connectIdentity = connect.getSingleIdentity();
                    if (connectIdentity != null) {
                        GroupTab groupTab = getSelectedGroup(connectIdentity);
                        if (groupTab != null) {
                            ConnectGroupUsers request = new ConnectGroupUsers(getActivity(), level, featureId, connectIdentity.getIdentity(), groupTab.getId());
                            UserList users = request.getCached();
                            // addMissing merges the cached users into the empty list; a missing
                            // identity or group leaves the list empty.
                            items.addMissing(users);
                        }
                    }
                    // Sorts only by the uppercased first character of each full name.
                    // Collections.sort is stable, so "adam" and "Alice" both map to 'A', compare
                    // equal and keep their cached order.
                    Collections.sort(items, new Comparator() {
                        @Override
                        public int compare(Object lhs, Object rhs) {
                            return compareNames((User) lhs, (User) rhs);
                        }

                        public int compareNames(User u1, User u2) {
                            char char1 = u1.getFullName().toUpperCase().charAt(0);
                            char char2 = u2.getFullName().toUpperCase().charAt(0);
                            if (char1 == char2) {
                                return 0;
                            } else if (char1 < char2) {
                                return -1;
                            } else {
                                return 1;
                            }
                        }
                    });
                    return items;
                }
            });
            builder.doWhenFinished(new com.arasthel.asyncjob.AsyncJob.AsyncResultAction<UserList>() {
                @Override
                public void onResult(UserList result) {
                    // The result can arrive after the fragment is detached, so the list is changed
                    // only while attached; the new adapter replaces the placeholder set by
                    // loadConnectData.
                    if (isAttached()) {
                        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                        userAdapter = new UserCardAdapter(getActivity(), result, level, null);
                        list.setLayoutManager(layoutManager);
                        list.setHasFixedSize(true);
                        list.setAdapter(newAdapter(userAdapter));
                    }
                }
            });
            builder.create().start();
        }
    }

    /**
     * Initial binding uses the same full connect load that runs when data changes.
     */
    @Override
    protected void bindContent() {
        loadConnectData();
    }

    private void loadConnectData() {
        // An IllegalStateException thrown while the tabs and list are rebuilt is logged to
        // Crashlytics rather than thrown.
        ActivityBoundCallback<ConnectIdentityList> onData = new ActivityBoundCallback<ConnectIdentityList>(this) {
            @Override
            public void onResult(boolean success, ConnectIdentityList value) {
                try {
                    connect = value;
                    setupTabs(pager);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                    // Installs an empty placeholder adapter, wrapped in a slide-in animation,
                    // until search builds the real list.
                    UserCardAdapter adapter = new UserCardAdapter(getActivity(), new UserList(), level, null);
                    list.setLayoutManager(layoutManager);
                    list.setHasFixedSize(true);
                    jp.wasabeef.recyclerview.adapters.SlideInBottomAnimationAdapter wrapper = new jp.wasabeef.recyclerview.adapters.SlideInBottomAnimationAdapter(adapter);
                    list.setAdapter(wrapper);
                    hideProgress();
                } catch (IllegalStateException e) {
                    Crashlytics.logException(e);
                }
            }
        };
        connectsRequest.loadAsync(onData);
    }

    @Override
    public void refresh() {
        tabs.setBackgroundColor(palette.tabColor());
        tabs.setSelectedTabIndicatorColor(palette.textOnTabColor());
    }

    private void setupTabs(ViewPager pager) {
        // Only groups with a non-empty id become tabs, the same rule getSelectedGroup counts by,
        // so tab positions and selectedIndex stay aligned.
        pagerAdapter = new TabFragmentAdapter(getChildFragmentManager());
        ConnectIdentity connectIdentity = connect.getSingleIdentity();
        if (connectIdentity != null) {
            for (GroupTab groupTab : connectIdentity.getConnectGroups()) {
                if (StringUtils.isNotEmpty(groupTab.getGroup().getId())) {
                    pagerAdapter.addFragment(createGroupFragment(connectIdentity, groupTab), groupTab.getDisplayTitle());
                }
            }
            // An existing adapter's fragments, tabs and views are cleared and the pager is
            // detached before the new adapter is attached.
            if (pager.getAdapter() != null) {
                TabFragmentAdapter adapter = (TabFragmentAdapter) pager.getAdapter();
                adapter.clearFragments();
                tabs.removeAllTabs();
                pager.setAdapter(null);
                pager.removeAllViews();
            }
            // The tab strip is hidden for exactly one group and shown for more; with zero groups
            // its visibility is left as it was. This count includes groups without an id.
            if (connectIdentity.getConnectGroups().size() == 1) {
                tabs.setVisibility(View.GONE);
            } else if (connectIdentity.getConnectGroups().size() > 1) {
                tabs.setVisibility(View.VISIBLE);
            }
            pager.setAdapter(pagerAdapter);
            tabs.setTabMode(TabLayout.MODE_SCROLLABLE);
            tabs.setupWithViewPager(pager);
            // selectedIndex follows page changes so that search and queries use the group on
            // screen.
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int position) {

                }

                @Override
                public void onPageSelected(int position) {
                    selectedIndex = position;
                }
            });
            palette.applyTabLayout(tabs);
            tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // Selecting a tab closes any open search, which returns to the pager.
                    searchController.closeSearch();
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
            // Rebuilt tabs start at the first page, and that page's fragment is loaded explicitly.
            selectedIndex = 0;
            if (pagerAdapter.getFragments().size() > 0) {
                StarterFragment fragment = (StarterFragment) pagerAdapter.getFragments().get(0);
                fragment.load();
            }
        }
    }

    /**
     * Walks the groups, counting only those with a non-empty id. For groups [A with id, B without,
     * C with id] and selectedIndex 1, it returns C. Returns null when selectedIndex is beyond the
     * counted groups.
     */
    private GroupTab getSelectedGroup(ConnectIdentity connectIdentity) {
        int index = 0;
        for (GroupTab groupTab : connectIdentity.getConnectGroups()) {
            if (StringUtils.isNotEmpty(groupTab.getGroup().getId())) {
                if (index == selectedIndex) {
                    return groupTab;
                }
                index++;
            }
        }
        return null;
    }

    /**
     * Builds a tab fragment whose arguments carry the level, feature id, identity and the group
     * tab's string form under "group".
     */
    private ConnectsFragment createGroupFragment(ConnectIdentity connectIdentity, GroupTab groupTab) {
        ConnectsFragment fragment = new ConnectsFragment();
        Bundle args = new Bundle();
        args.putParcelable("level", level);
        args.putString("feature_id", featureId);
        args.putString("connect_id", connectIdentity.getIdentity());
        args.putString("group", groupTab.toString());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Pull-to-refresh reuses the same reload; the handler is not called here.
     */
    @Override
    public void onRefresh(RefreshCompleteHandler handler) {
        onProgressHidden();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.users_connect;
    }


}
