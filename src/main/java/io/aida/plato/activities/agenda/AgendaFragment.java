/*
 * Shows the agenda as a scrollable tab strip over a pager, with one SessionsFragment per distinct
 * session date. bindContent reads the sessions through the repository's loadAsync and builds the
 * tabs from their dates, then calls hideProgress. onProgressHidden then fetches with loadAll. It
 * rebuilds the tabs only when that fetch succeeds, the fragment is still attached, and the
 * distinct dates differ from the current days list. setupViews must have run before any tab build,
 * because setupTabs uses tabLayout and viewPager.
 */
package io.aida.plato.activities.agenda;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.components.fragments.TabFragmentAdapter;
import io.aida.plato.model.SessionData;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.repository2.ActivityBoundCallback;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.repository2.SessionRepository;
import io.aida.plato.util.DateUtils;

import java.util.ArrayList;
import java.util.Date;

/**
 * Displays the sessions of the agenda, one tab (SessionsFragment) per day
 */
public class AgendaFragment extends StarterFragment {
    /**
     * Created in onCreate from the base class's featureId and level. Both the loadAsync read and
     * the loadAll fetch go through this one instance.
     */
    private SessionRepository sessionLoader;
    /**
     * Holds the dates currently shown as tabs. It starts empty, and onProgressHidden compares it
     * with equals against the fetched dates to decide whether to rebuild.
     */
    private ArrayList<Date> days = new ArrayList();
    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionLoader = new SessionRepository(getActivity(), featureId, level);
    }

    @Override
    public void setupViews() {
        tabLayout = (TabLayout) getView().findViewById(R.id.tabs);
        viewPager = (ViewPager) getView().findViewById(R.id.pager);
    }

    @Override
    public void setupData() {
    }

    @Override
    protected void bindContent() {
        loadDays();
    }

    @Override
    protected void onProgressHidden() {
        // This is a plain ResultCallback, not bound to the fragment, so the check below tests
        // isAttached before touching the views.
        sessionLoader.loadAll(new ResultCallback<SessionData>() {
            @Override
            public void onResult(boolean success, SessionData result) {
                // rebuild the tabs only when the days of the fetched sessions differ from those shown
                if (success && isAttached() && !result.getDistinctDates().equals(days)) {
                    // Rebuilds through a fresh loadAsync read rather than from this result.
                    loadDays();
                }
            }
        });
    }

    private void loadDays() {
        sessionLoader.loadAsync(new ActivityBoundCallback<SessionData>(this) {
            @Override
            public void onResult(boolean success, SessionData result) {
                days = result.getDistinctDates();
                setupTabs();
                hideProgress();
            }
        });
    }

    private void setupTabs() {
        TabFragmentAdapter pagerAdapter = new TabFragmentAdapter(getChildFragmentManager());
        for (Date day : days) {
            SessionsFragment fragment = new SessionsFragment();
            // Each tab copies the fragment's own arguments and adds "date" as an ISO date-time
            // string. The tab title is the long date format of the same day.
            Bundle args = new Bundle(getArguments());
            args.putString("date", DateUtils.formatIsoDateTime(day));
            fragment.setArguments(args);
            pagerAdapter.addFragment(fragment, DateUtils.formatLongDate(day));
        }

        // On the first build there is no adapter yet, so this branch is skipped. On a rebuild, the
        // old adapter's fragments and tabs are cleared and the adapter is detached before the new
        // one is set.
        if (viewPager.getAdapter() != null) {
            ((TabFragmentAdapter) viewPager.getAdapter()).clearFragments();
            tabLayout.removeAllTabs();
            viewPager.setAdapter(null);
        }

        viewPager.setAdapter(pagerAdapter);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setupWithViewPager(viewPager);
        palette.applyTabLayout(tabLayout);

        // Only the first tab's fragment gets an explicit load call. With no days the adapter is
        // empty, and nothing is loaded.
        if (pagerAdapter.hasFragments()) {
            pagerAdapter.getFragment(0).load();
        }
    }

    @Override
    public void refresh() {
        // Re-applies the palette to the root view and the tab strip. It needs tabLayout, so
        // setupViews must have run first.
        palette.applyGradient(getView());
        tabLayout.setBackgroundColor(palette.tabColor());
        tabLayout.setSelectedTabIndicatorColor(palette.textOnTabColor());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.agenda;
    }
}
