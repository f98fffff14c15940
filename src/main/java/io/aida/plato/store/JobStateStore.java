/*
 * Item-scoped feature repository, built with an extra itemId passed to its parent, that stores
 * "job_state_jobs" and parses JSON arrays into a JobList.
 */
package io.aida.plato.store;

import android.content.Context;

import org.json.JSONArray;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.JobList;
import io.aida.plato.repository.FeatureItemRepository;
import io.aida.plato.util.json.JsonParser;

public class JobStateStore extends FeatureItemRepository<JobList> {

    public JobStateStore(Context context, String featureId, OrganisationLevel organisation, String itemId) {
        super(context, featureId, organisation, itemId);
    }

    @Override
    protected String getEntityName() {
        return "job_state_jobs";
    }

    /**
     * Null input gives an empty JobList instead of null.
     */
    public JobList parseEntity(String json) {
        if(json == null) {
            return new JobList();
        }

        JSONArray jsonArray = JsonParser.parseArray(json);
        return new JobList(jsonArray);
    }

}
