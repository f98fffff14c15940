/*
 * Stores per-user, per-feature entries in the organisation-prefixed "user_challenge_task_answers"
 * table. parseEntity routes each JSON object through existsItem, which builds a TaskSubmission
 * from it. The TrackedItem return type of the override requires TaskSubmission to be assignable to
 * TrackedItem.
 */
package io.aida.plato.store;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.TaskSubmission;
import io.aida.plato.model.TrackedItem;
import io.aida.plato.repository.FeatureUserItemRepository;
import io.aida.plato.util.json.JsonParser;

public class UserChallengeTaskAnswerRepository extends FeatureUserItemRepository {

    @Override
    protected String getEntityName() {
        return definition.prefixedId("user_challenge_task_answers");
    }

    @Override
    public TrackedItem parseEntity(String value) {
        return existsItem(value);
    }

    public UserChallengeTaskAnswerRepository(Context context, OrganisationLevel organisationLevel, String featureType, String userId) {
        super(context, organisationLevel, featureType, userId);
    }

    public TaskSubmission existsItem(String response) {
        // When the stored value is null, null is returned and no TaskSubmission is created.
        if (response == null) {
            return null;
        }
        TaskSubmission taskSubmission = new TaskSubmission(JsonParser.parse(response));
        return taskSubmission;
    }

}
