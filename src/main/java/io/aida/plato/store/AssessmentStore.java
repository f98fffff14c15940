/*
 * Feature and organisation bound repository that keeps entities under the name "assessments" and
 * turns stored JSON array text into an AssessmentList.
 */
package io.aida.plato.store;

import android.content.Context;

import org.json.JSONArray;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.AssessmentList;
import io.aida.plato.repository.FeatureRepository;
import io.aida.plato.util.json.JsonParser;

public class AssessmentStore extends FeatureRepository<AssessmentList> {

    public AssessmentStore(Context context, String featureId, OrganisationLevel organisation) {
        super(context, featureId, organisation);
    }

    @Override
    protected String getEntityName() {
        return "assessments";
    }

    /**
     * A null string gives an empty AssessmentList, so callers get an empty list rather than null
     * when nothing is stored.
     */
    public AssessmentList parseEntity(String json) {
        if(json == null) {
            return new AssessmentList();
        }

        JSONArray jsonArray = JsonParser.parseArray(json);
        return new AssessmentList(jsonArray);
    }
}
