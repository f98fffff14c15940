/*
 * Keeps per-user, per-feature entries in the organisation-prefixed "user_job_worker_calls" table.
 * parseEntity routes each stored JSON object through existsItem, which builds a JobCallRecord. The
 * TrackedItem return type of the override requires JobCallRecord to be assignable to it.
 */
package io.aida.plato.store;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.JobCallRecord;
import io.aida.plato.model.TrackedItem;
import io.aida.plato.repository.FeatureUserItemRepository;
import io.aida.plato.util.json.JsonParser;

public class UserJobWorkerCallRepository extends FeatureUserItemRepository {

    public UserJobWorkerCallRepository(Context context, OrganisationLevel organisationLevel, String featureType, String userId) {
        super(context, organisationLevel, featureType, userId);
    }

    @Override
    protected String getEntityName() {
        return definition.prefixedId("user_job_worker_calls");
    }

    @Override
    public TrackedItem parseEntity(String value) {
        return existsItem(value);
    }

    public JobCallRecord existsItem(String response) {
        // Null input gives null; the parser runs only on non-null text.
        if (response == null) {
            return null;
        }
        JobCallRecord workerCall = new JobCallRecord(JsonParser.parse(response));
        return workerCall;
    }

}
