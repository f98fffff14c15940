/*
 * Shows either a worker profile screen or a default workforce screen for one feature. The choice
 * depends on the jobs configuration and on whether the user has an attendee identity. bindContent
 * starts the first asynchronous load; its callback stores the configuration, swaps the chosen
 * child fragment into the container, loads it and hides the progress view. onProgressHidden and
 * onRefresh fetch again and rebuild the child only when the new configuration differs from the
 * stored one, and they also reload the current child.
 */
package io.aida.plato.activities.workforce;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.crashlytics.android.Crashlytics;

import io.aida.plato.AppPreferences;
import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.components.fragments.FeatureFragmentFactory2;
import io.aida.plato.components.refresh.RefreshCompleteHandler;
import io.aida.plato.model.Feature;
import io.aida.plato.model.JobConfig;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.repository2.ActivityBoundCallback;
import io.aida.plato.repository2.JobsConfigurationRepository;
import io.aida.plato.repository2.ResultCallback;

import org.json.JSONObject;

public class WorkforceListFragment extends StarterFragment {

    private String featureId;
    private JobsConfigurationRepository jobsLoader;
    /**
     * Starts as an empty configuration so the equals check in onProgressHidden always has an
     * object to call on.
     */
    private JobConfig jobsData = new JobConfig(new JSONObject());
    private StarterFragment contentFragment;
    private Feature featureSettings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must carry feature_id; featureSettings is looked up once here and reused
        // for each content fragment created later.
        featureId = getArguments().getString("feature_id");
        featureSettings = level.createStore(getActivity()).current().getFeatureById(featureId);
        jobsLoader = new JobsConfigurationRepository(getActivity(), featureId, level);
    }

    @Override
    public void onProgressHidden() {

        jobsLoader.loadAll(new ResultCallback<JobConfig>() {
            @Override
            public void onResult(boolean success, JobConfig result) {
                if (success) {
                    // A late result after detaching is dropped, and an unchanged configuration is
                    // ignored, so an identical reload does not replace the child.
                    if (!isAttached() || jobsData.equals(result)) {
                        return;
                    }
                    jobsData = result;
                    loadJobs();
                }
            }
        });

        // The existing child is reloaded whether or not the configuration changed.
        if (contentFragment != null) {
            contentFragment.load();
        }
    }

    @Override
    public void setupViews() {
        palette.applyGradient(getView());
    }

    @Override
    protected void bindContent() {
        loadJobs();
    }

    private void loadJobs() {
        jobsLoader.loadAsync(new ActivityBoundCallback<JobConfig>(this) {
            @Override
            public void onResult(boolean success, JobConfig result) {
                // A FragmentTransaction commit throws IllegalStateException after the host's state
                // has been saved; here it is logged instead of crashing.
                try {
                    jobsData = result;

                    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                    contentFragment = createContentFragment();
                    // Each load replaces the previous child in fragment_container with a newly
                    // created one.
                    transaction.replace(R.id.fragment_container, contentFragment).commit();
                    contentFragment.load();
                    hideProgress();
                } catch (IllegalStateException e) {
                    Crashlytics.logException(e);
                }
            }
        });
    }

    public StarterFragment createContentFragment() {
        // Both conditions are needed; an attendee without the worker flag, or a worker without an
        // identity, gets the default screen.
        if (AppPreferences.hasAttendeeIdentity(getActivity(), level) && jobsData.isWorker()) {
            return FeatureFragmentFactory2.createWorkforceProfileFragment(level, featureSettings);
        } else {
            return FeatureFragmentFactory2.createWorkforceDefaultFragment(level, featureSettings);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.workforce;
    }

    @Override
    public void setupData() {
    }

    @Override
    public void refresh() {
    }

    @Override
    public void onRefresh(RefreshCompleteHandler handler) {
        onProgressHidden();
    }
}
