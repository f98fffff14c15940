/*
 * Stores one JSON array per user and feature in the organisation-prefixed "user_job_logs" table
 * and reads it back as an OfflineJobEntryList. Because parseEntity is typed to return ArrayList,
 * OfflineJobEntryList must be an ArrayList type.
 */
package io.aida.plato.store;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.OfflineJobEntryList;
import io.aida.plato.repository.FeatureUserItemListRepository;
import io.aida.plato.util.json.JsonParser;

import java.util.ArrayList;

public class UserJobLogRepository extends FeatureUserItemListRepository {

    @Override
    protected String getEntityName() {
        return definition.prefixedId("user_job_logs");
    }

    @Override
    public ArrayList parseEntity(String value) {
        return parseJobLogs(value);
    }

    public UserJobLogRepository(Context context, OrganisationLevel organisationLevel, String featureType, String userId) {
        super(context, organisationLevel, featureType, userId);
    }

    public OfflineJobEntryList parseJobLogs(String response) {
        // A null value yields an empty OfflineJobEntryList rather than null, so callers can
        // iterate without a null check.
        if (response == null) {
            return new OfflineJobEntryList();
        }
        OfflineJobEntryList result = new OfflineJobEntryList(JsonParser.parseArray(response));
        return result;
    }

}
