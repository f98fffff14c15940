/*
 * Stores job state records for one feature and organisation level, turning saved JSON array text
 * into a JobStateList through the parse hook that the repository base class declares.
 */
package io.aida.plato.store;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.JobStateList;
import io.aida.plato.repository.FeatureRepository;
import io.aida.plato.util.json.JsonParser;

public class JobStateRecordStore extends FeatureRepository {
    public JobStateRecordStore(Context context, String featureId, OrganisationLevel orgLevel) {
        super(context, featureId, orgLevel);
    }

    @Override
    protected String getEntityName() {
        return "job_states";
    }

    public JobStateList fromJson(String json) {
        // A null string gives an empty JobStateList, so callers never get null back.
        if (json == null) {
            return new JobStateList();
        } else {
            return new JobStateList(JsonParser.parseArray(json));
        }
    }

    @Override
    public Object parseEntity(String json) {
        return fromJson(json);
    }
}
