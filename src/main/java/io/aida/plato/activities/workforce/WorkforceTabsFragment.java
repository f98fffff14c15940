/*
 * Shows one tab per job state in the jobs configuration; each tab is a JobStateFragment given the
 * level, the feature id and the state as text. setupViews must run before the tabs are built,
 * because setupTabs, refresh and onProgressHidden use the pager and tab strip it finds.
 * bindContent triggers the first load. onProgressHidden and onRefresh reload the visible tab and
 * fetch the configuration again, and they rebuild all tabs only when it differs from jobsCache.
 */
package io.aida.plato.activities.workforce;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;

import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.components.fragments.TabFragmentAdapter;
import io.aida.plato.components.refresh.RefreshCompleteHandler;
import io.aida.plato.model.JobConfig;
import io.aida.plato.model.JobState;
import io.aida.plato.model.JobStateList;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.repository2.ActivityBoundCallback;
import io.aida.plato.repository2.JobsConfigurationRepository;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.util.AppBarHelper;

import org.json.JSONObject;

public class WorkforceTabsFragment extends StarterFragment {

    private String featureId;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TabFragmentAdapter pagerAdapter;
    private JobsConfigurationRepository jobsLoader;
    /**
     * An empty configuration at first, so the equals check in onProgressHidden always has an
     * object to call on.
     */
    private JobConfig jobsCache = new JobConfig(new JSONObject());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        featureId = getArguments().getString("feature_id");
        jobsLoader = new JobsConfigurationRepository(getActivity(), featureId, level);
    }

    @Override
    public void onProgressHidden() {
        // Before the first setupTabs the pager has no adapter, so the current page is reloaded
        // only when an adapter with fragments exists.
        int currentItem = viewPager.getCurrentItem();
        TabFragmentAdapter adapter = (TabFragmentAdapter) viewPager.getAdapter();
        if (adapter != null && adapter.hasFragments()) {
            adapter.getFragment(currentItem).load();
        }
        jobsLoader.loadAll(new ResultCallback<JobConfig>() {
            @Override
            public void onResult(boolean success, JobConfig result) {
                if (success) {
                // Skipped when detached or when the configuration is unchanged, so the tabs are
                // not torn down and rebuilt for an identical result.
                if (!isAttached() || jobsCache.equals(result)) {
                    return;
                }
                jobsCache = result;
                loadJobs();
            }
            }
        });
    }

    @Override
    public void setupViews() {
        palette.applyGradient(getView());

        tabLayout = (TabLayout) getView().findViewById(R.id.tabs);
        viewPager = (ViewPager) getView().findViewById(R.id.pager);
        AppBarHelper.setup((ViewGroup) getView().findViewById(R.id.appbarlayout));
    }

    @Override
    protected void bindContent() {
        loadJobs();
    }

    private void loadJobs() {
        jobsLoader.loadAsync(new ActivityBoundCallback<JobConfig>(this) {
            @Override
            public void onResult(boolean success, JobConfig result) {
                try {
                    // On every completed load the cache is replaced and all tabs are rebuilt.
                    jobsCache = result;
                    setupTabs(viewPager);
                    hideProgress();
                } catch (IllegalStateException e) {
                    Crashlytics.logException(e);
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.worker_workforce;
    }

    @Override
    public void setupData() {}

    /**
     * Only recolours the tab strip, so it needs tabLayout from setupViews.
     */
    @Override
    public void refresh() {
        tabLayout.setBackgroundColor(palette.getBackgroundColor());
        tabLayout.setSelectedTabIndicatorColor(palette.secondaryColor());
    }

    /**
     * Builds the new adapter first and only then tears down the old one, before attaching the new
     * one.
     */
    private void setupTabs(ViewPager viewPager) {
        pagerAdapter = new TabFragmentAdapter(getChildFragmentManager());

        JobStateList jobStates = jobsCache.getJobStates();
        for (JobState jobState : jobStates) {
            JobStateFragment fragment = new JobStateFragment();
            Bundle args = new Bundle();
            args.putParcelable("level", level);
            args.putString("feature_id", featureId);
            // The state is passed as its toString text under "job_state".
            args.putString("job_state", jobState.toString());
            fragment.setArguments(args);

            pagerAdapter.addFragment(fragment, jobState.getTitle());
        }

        // The old adapter's fragments are cleared, the tabs are removed and the pager is detached
        // and emptied before the new adapter is set, so pages of the previous state list do not
        // linger.
        if (viewPager.getAdapter() != null) {
            ((TabFragmentAdapter)viewPager.getAdapter()).clearFragments();
            tabLayout.removeAllTabs();
            viewPager.setAdapter(null);
            viewPager.removeAllViews();
        }

        // With one state the tab strip is hidden and with more it is shown; with zero states its
        // visibility is left as it was and the pager gets an empty adapter.
        if(jobStates.size() == 1) {
            tabLayout.setVisibility(View.GONE);
        } else if( jobStates.size() > 1){
            tabLayout.setVisibility(View.VISIBLE);
        }

        viewPager.setAdapter(pagerAdapter);
        // Scrollable mode lets many state titles sit in one row at their natural width instead of
        // being squeezed.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setupWithViewPager(viewPager);
        palette.applyTabLayout(tabLayout);

        // Only the first tab is loaded here; other tabs are loaded later through onProgressHidden,
        // which loads whichever page is current.
        if (pagerAdapter.getFragments().size() > 0) {
            ((StarterFragment) pagerAdapter.getFragments().get(0)).load();
        }
    }

    @Override
    public void onRefresh(RefreshCompleteHandler handler) {
        onProgressHidden();
    }
}
