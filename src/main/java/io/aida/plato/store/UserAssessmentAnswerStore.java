/*
 * Repository scoped to a feature and a user that parses stored JSON objects into an
 * AssessmentAttempt.
 */
package io.aida.plato.store;

import android.content.Context;

import org.json.JSONObject;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.AssessmentAttempt;
import io.aida.plato.repository.FeatureUserItemRepository;
import io.aida.plato.util.json.JsonParser;

public class UserAssessmentAnswerStore extends FeatureUserItemRepository<AssessmentAttempt> {

    public UserAssessmentAnswerStore(Context context, OrganisationLevel organisation, String featureId, String userId) {
        super(context, organisation, featureId, userId);
    }

    @Override
    protected String getEntityName() {
        // The entity name "user_assessment_answers" is run through prefixedId of the inherited
        // definition before use.
        return definition.prefixedId("user_assessment_answers");
    }

    /**
     * Null input returns null, so a user with no saved attempt has no AssessmentAttempt.
     */
    public AssessmentAttempt parseEntity(String json) {
        if(json == null) {
            return null;
        }

        JSONObject jsonObject = JsonParser.parse(json);
        return new AssessmentAttempt(jsonObject);
    }

}
