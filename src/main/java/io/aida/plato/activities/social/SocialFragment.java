/*
 * Hosts the social feed as tabs in a ViewPager. setupViews reads the current user once;
 * bindContent builds the pager with a pending-approval SocialFeedFragment tab first for admins,
 * then the approved tab for everyone, and loads the first tab. For admins the tab strip is shown
 * and each page is loaded when selected; for other users the strip is hidden. onProgressHidden and
 * onRefresh call load on every tab fragment.
 */
package io.aida.plato.activities.social;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.activities.base.StringResolver;
import io.aida.plato.components.fragments.TabFragmentAdapter;
import io.aida.plato.components.refresh.RefreshCompleteHandler;
import io.aida.plato.model.User;
import io.aida.plato.repository2.UserApiClient;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

public class SocialFragment extends StarterFragment {

    private TabLayout tabLayout;

    private ViewPager pager;

    private String featureId41;

    /**
     * Current user read once in setupViews; a null user is treated as not an admin.
     */
    private User levelSettings;

    private StringResolver dataLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        featureId41 = arguments.getString("feature_id");
        dataLoader = new StringResolver(getActivity(), level);
    }

    @Override
    public void setupViews() {
        tabLayout = (TabLayout) getView().findViewById(R.id.tabs);
        pager = (ViewPager) getView().findViewById(R.id.pager);
        levelSettings = new UserApiClient(getActivity(),
                level).getCurrentUser();
    }

    @Override
    public void setupData() {
        if (levelSettings != null && levelSettings.isAdmin()) {
            // Only the admin branch sets the pager visible; for other users it keeps the
            // visibility the layout gives it.
            pager.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.VISIBLE);
            pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int tab) {
                    // getFragment may return null for a page, which is checked before loading.
                    TabFragmentAdapter tabAdapter = (TabFragmentAdapter) pager
                            .getAdapter();
                    if (tabAdapter != null) {
                        StarterFragment fragment = tabAdapter
                                .getFragment(tab);
                        if (fragment != null)
                            fragment.load();
                    }
                }
            });
        } else {
            tabLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void refresh() {
        palette.applyGradient(getView());
        tabLayout.setBackgroundColor(palette.tabColor());
        tabLayout.setSelectedTabIndicatorColor(palette.textOnTabColor());
    }

    @Override
    public void onProgressHidden() {
        TabFragmentAdapter tabAdapter = (TabFragmentAdapter) pager.getAdapter();
        if (tabAdapter != null) {
            // Each tab is reloaded, which for admins means both the pending and the approved feed.
            for (StarterFragment fragment : tabAdapter.getFragments()) {
                fragment.load();
            }
        }
    }

    private void setupTabs() {
        populatePager(pager);
        palette.applyTabLayout(tabLayout);
    }

    private void populatePager(ViewPager pager) {
        // If we're refreshing reset the contents.
        if (pager.getAdapter() != null) {
            TabFragmentAdapter tabAdapter = (TabFragmentAdapter) pager
                    .getAdapter();
            // Fragments, tabs and views of the previous adapter are cleared and the adapter
            // detached before the new one is built, so stale child fragments and tabs do not stay
            // behind.
            tabAdapter.clearFragments();
            tabLayout.removeAllTabs();
            pager.removeAllViews();
            pager.setAdapter(null);
        }
        TabFragmentAdapter tabAdapter = new TabFragmentAdapter(
                getChildFragmentManager());
        if (levelSettings != null && levelSettings.isAdmin()) {
            Bundle pendingArguments = new Bundle();
            SocialFeedFragment pendingFeedFragment = new SocialFeedFragment();
            // Each child gets the same level and feature id; only mode decides whether it shows
            // pending or approved posts.
            pendingArguments.putParcelable("level", level);
            pendingArguments.putString("feature_id",
                    featureId41);
            pendingArguments.putInt("mode",
                    SocialFeedFragment.MODE_PENDING_APPROVAL);
            pendingFeedFragment.setArguments(pendingArguments);
            // Added first, so for admins the pending tab is at index 0 and is the one loaded
            // eagerly below.
            tabAdapter.addFragment(pendingFeedFragment,
                    dataLoader.getString("social.labels.pending_approval"));
        }
        SocialFeedFragment approvedPostsFragment = new SocialFeedFragment();
        Bundle approvedPostsBundle = new Bundle();
        approvedPostsBundle.putParcelable("level", level);
        approvedPostsBundle.putString("feature_id", featureId41);
        approvedPostsBundle.putInt("mode",
                SocialFeedFragment.MODE_APPROVED);
        approvedPostsFragment.setArguments(approvedPostsBundle);
        tabAdapter.addFragment(approvedPostsFragment,
                dataLoader.getString("social.labels.approved"));
        pager.setAdapter(tabAdapter);
        tabLayout.setupWithViewPager(pager);
        // The approved tab is always added, so the list holds at least one fragment and the first
        // tab is always loaded here.
        if (tabAdapter.getFragments().size() > 0) {
            StarterFragment starterFragment = tabAdapter.getFragments()
                    .get(0);
            starterFragment.load();
        }
    }

    @Override
    public void onRefresh(final RefreshCompleteHandler handler) {
        onProgressHidden();
    }

    @Override
    protected void bindContent() {
        setupTabs();
        // Progress is hidden once the tabs exist; each child fragment manages its own loading.
        hideProgress();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.social;
    }

}
