/*
 * Shows up to three leaderboard tabs in a ViewPager (teams, all-time and monthly), each turned on
 * by its own LeaderboardSettings flag read from the feature config. bindContent builds the tabs
 * through populateTabs and hides the progress indicator. The first tab's fragment is loaded as
 * soon as the tabs are built, and onProgressHidden and pull-to-refresh reload whichever tab is on
 * screen. The tab strip is shown only when more than one tab is enabled.
 */
package io.aida.plato.activities.leaderboard;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.components.fragments.TabFragmentAdapter;
import io.aida.plato.components.refresh.RefreshCompleteHandler;
import io.aida.plato.repository2.OrganisationService;
import io.aida.plato.util.AppBarHelper;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

public class MultiLeaderboardFragment extends StarterFragment {
    private String featureId;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TabFragmentAdapter pagerAdapter;
    private LeaderboardSettings settings;
    /**
     * Set by the page change listener and reset to 0 on each rebuild; the reload in
     * onProgressHidden reads the pager's own current item instead.
     */
    private int currentPage = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        featureId = args.getString("feature_id");

        OrganisationService repository = new OrganisationService(getActivity(), level);
        // The feature id from the arguments must match a feature in the current organisation,
        // since its config is read directly.
        settings = new LeaderboardSettings(repository.current().getFeatureById(featureId).getConfig());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.multi_leaderboard;
    }

    @Override
    public void setupViews() {
        palette.applyGradient(getView());
        tabLayout = (TabLayout) getView().findViewById(R.id.tabs);
        viewPager = (ViewPager) getView().findViewById(R.id.pager);
        AppBarHelper.setup((ViewGroup) getView().findViewById(R.id.appbarlayout));
    }

    @Override
    public void setupData() {
    }

    @Override
    protected void bindContent() {
        setupViewPager();
        hideProgress();
    }

    private void setupViewPager() {
        populateTabs(viewPager);
    }

    @Override
    public void refresh() {
        tabLayout.setBackgroundColor(palette.tabColor());
        tabLayout.setSelectedTabIndicatorColor(palette.secondaryColor());
    }

    @Override
    public void onProgressHidden() {
        // The tab to reload comes from the pager itself, so a swipe between tabs is reflected
        // without extra bookkeeping.
        int pagerCurrentItem = viewPager.getCurrentItem();

        TabFragmentAdapter pagerAdapter = (TabFragmentAdapter) viewPager.getAdapter();
        // Before bindContent the pager has no adapter, so nothing is loaded yet.
        if (pagerAdapter != null && pagerAdapter.hasFragments()) {
            StarterFragment currentLeaderboardFragment = pagerAdapter.getFragment(pagerCurrentItem);
            currentLeaderboardFragment.load();
        }
    }

    private void populateTabs(ViewPager viewPager) {
        // Tab fragments are held by the child fragment manager, so they live inside this fragment.
        pagerAdapter = new TabFragmentAdapter(getChildFragmentManager());

        int numberOfTabs = 0;

        // On a rebuild the old adapter's fragments, the tabs and the pager views are cleared
        // before the new adapter is attached.
        if (viewPager.getAdapter() != null) {
            ((TabFragmentAdapter) viewPager.getAdapter()).clearFragments();
            tabLayout.removeAllTabs();
            viewPager.setAdapter(null);
            viewPager.removeAllViews();
        }

        // Tabs are added in a fixed order: teams, all-time, monthly. With teams off and the other
        // two on, index 0 is all-time, index 1 is monthly, and the strip shows.
        if (settings.useTeams()) {
            pagerAdapter.addFragment(createFragment(false, true), strings.getString("leaderboard.labels.teams"));
            numberOfTabs++;
        }

        if (settings.showAllTimeRankings()) {
            pagerAdapter.addFragment(createFragment(false, false), strings.getString("leaderboard.labels.all_time"));
            numberOfTabs++;
        }

        if (settings.showMonthlyRankings()) {
            pagerAdapter.addFragment(createFragment(true, false), strings.getString("leaderboard.labels.monthly"));
            numberOfTabs++;
        }

        // A single tab, or none, hides the strip, since there is nothing to switch between.
        if (numberOfTabs > 1) {
            tabLayout.setVisibility(View.VISIBLE);
        } else {
            tabLayout.setVisibility(View.GONE);
        }

        viewPager.setAdapter(pagerAdapter);
        // 0 is TabLayout.MODE_SCROLLABLE, so tabs keep their natural width and the strip scrolls
        // if they overflow.
        tabLayout.setTabMode(0);
        // Tabs are created from the adapter's fragments and their titles, and kept in step with
        // swipes.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });

        palette.applyTabLayout(tabLayout);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        currentPage = 0;
        // The first tab is loaded directly here; when every setting is off there are no fragments
        // and nothing loads.
        if (pagerAdapter.getFragments().size() > 0)
            ((StarterFragment) pagerAdapter.getFragments().get(0)).load();
    }

    /**
     * monthly chooses the monthly ranking and useTeams the team ranking; the teams tab is built
     * with monthly off.
     */
    private LeaderboardFragment createFragment(boolean monthly, boolean useTeams) {
        LeaderboardFragment leaderboardFragment = new LeaderboardFragment();
        Bundle args = new Bundle();
        args.putParcelable("level", level);
        args.putString("feature_id", featureId);
        args.putBoolean("monthly", monthly);
        args.putBoolean("use_teams", useTeams);
        leaderboardFragment.setArguments(args);
        return leaderboardFragment;
    }

    @Override
    public void onRefresh(RefreshCompleteHandler refreshCompleteHandler) {
        //call on progress hidden to refresh the current displayed fragment
        onProgressHidden();
    }
}
