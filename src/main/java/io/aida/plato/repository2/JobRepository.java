/*
 * Fetches the job list for a single job state, stored in a JobStateStore for that state, from the
 * jobs path.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.data.base.AbstractRepository;
import io.aida.plato.data.base.Fetchable;
import io.aida.plato.model.JobList;
import io.aida.plato.store.JobStateStore;

public class JobRepository extends AbstractRepository<JobList> implements Fetchable<JobList> {

    private final String jobStateId;

    public JobRepository(Context context, String endpoint, OrganisationLevel config, String jobStateId) {
        super(context, endpoint, config, new JobStateStore(context, endpoint, config, jobStateId));

        this.jobStateId = jobStateId;
    }


    @Override
    protected String buildUrl(String endpoint, String path) {
        // Appends with an ampersand, so it assumes the inherited URL already has a query string;
        // for example, state 4 adds &service_provider=true&job_state_id=4.
        return super.buildUrl(endpoint, path) + "&service_provider=true&job_state_id=" + jobStateId;
    }

    @Override
    protected String getPath() {
        return "jobs";
    }


}
