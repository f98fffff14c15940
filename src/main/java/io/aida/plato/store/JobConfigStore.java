/*
 * Caches the job configuration for one feature and parses the stored JSON text into a JobConfig.
 */
package io.aida.plato.store;

import android.content.Context;

import org.json.JSONObject;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.JobConfig;
import io.aida.plato.repository.FeatureRepository;
import io.aida.plato.util.json.JsonParser;

public class JobConfigStore extends FeatureRepository<JobConfig> {

    public JobConfigStore(Context context, String featureId, OrganisationLevel orgLevel) {
        super(context, featureId, orgLevel);
    }

    @Override
    protected String getEntityName() {
        return "job_configuration";
    }

    @Override
    public JobConfig parseEntity(String json) {
        // A null string gives a JobConfig built from an empty object, so callers never receive
        // null for a missing entry.
        if (json == null) {
            return new JobConfig(new JSONObject());
        }
        return new JobConfig(JsonParser.parse(json));
    }
}
