/*
 * Item repository for job call records. It is backed by a UserJobWorkerCallRepository keyed by the
 * attendee identity and the user id, and buildPath maps a job key to that job's call endpoint.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.AppPreferences;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.JobCallRecord;
import io.aida.plato.data.base.ItemRepository;
import io.aida.plato.store.UserJobWorkerCallRepository;

public class JobCallRepository extends ItemRepository<JobCallRecord> {
    public JobCallRepository(Context context, String userId, OrganisationLevel config) {
        super(context, userId, config, new UserJobWorkerCallRepository(context, config, AppPreferences.getAttendeeIdentity(context, config), userId));
    }

    @Override
    public String buildPath(String path) {
        // For key "17" this passes "/jobs/17/call" to toJsonUrl with the inherited endpoint.
        return config.toJsonUrl(endpoint, String.format("/jobs/%s/call", path));
    }

}
