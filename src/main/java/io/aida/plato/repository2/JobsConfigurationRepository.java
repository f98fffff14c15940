/*
 * Loads the jobs configuration into a JobConfigStore through BaseRepository, using one fixed
 * feature URL.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.JobConfig;
import io.aida.plato.data.base.BaseRepository;
import io.aida.plato.store.JobConfigStore;

public class JobsConfigurationRepository extends BaseRepository<JobConfig> {
    public JobsConfigurationRepository(Context context, String userId, OrganisationLevel config) {
        super(context, userId, config, new JobConfigStore(context, userId, config));
    }

    @Override
    protected String getPath() {
        // getPath throws, so any caller of it fails; buildUrl below never needs a path.
        throw new IllegalStateException();
    }

    @Override
    protected String buildUrl(String path, String params) {
        // Ignores both arguments and returns the jobs/configuration.json feature URL on every
        // call.
        return config.buildFeatureUrl(endpoint, "jobs/configuration.json");
    }

    @Override
    protected String getAppVersion() {
        return "";
    }
}
