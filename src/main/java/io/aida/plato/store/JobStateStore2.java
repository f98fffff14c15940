/*
 * Reads job state for one feature and organisation level under the same "job_states" name as
 * JobStateRecordStore, but parses the JSON as one object into a JobConfig.
 */
package io.aida.plato.store;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.JobConfig;
import io.aida.plato.repository.FeatureRepository;
import io.aida.plato.util.json.JsonParser;

import org.json.JSONObject;

public class JobStateStore2 extends FeatureRepository {

    public JobStateStore2(Context context, String featureId, OrganisationLevel orgLevel) {
        super(context, featureId, orgLevel);
    }

    @Override
    protected String getEntityName() {
        return "job_states";
    }

    public JobConfig fromJson(String json) {
        // A null string is wrapped as an empty JSONObject, so callers still get a JobConfig.
        if (json == null) {
            return new JobConfig(new JSONObject());
        } else {
            return new JobConfig(JsonParser.parse(json));
        }
    }

    @Override
    public Object parseEntity(String json) {
        return fromJson(json);
    }
}
