/*
 * Records per-user, per-feature entries in the organisation-prefixed "user_job_customer_ratings"
 * table. existsItem turns each stored JSON object into a JobFeedback, and parseEntity returns it
 * as a TrackedItem. JobFeedback must therefore be assignable to TrackedItem.
 */
package io.aida.plato.store;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.JobFeedback;
import io.aida.plato.model.TrackedItem;
import io.aida.plato.repository.FeatureUserItemRepository;
import io.aida.plato.util.json.JsonParser;

public class UserJobCustomerRatingRepository extends FeatureUserItemRepository {

    public UserJobCustomerRatingRepository(Context context, OrganisationLevel organisationLevel, String featureType, String userId) {
        super(context, organisationLevel, featureType, userId);
    }

    @Override
    protected String getEntityName() {
        return definition.prefixedId("user_job_customer_ratings");
    }

    @Override
    public TrackedItem parseEntity(String value) {
        return existsItem(value);
    }

    public JobFeedback existsItem(String response) {
        // When the value is null, null is returned and no JobFeedback is built.
        if (response == null) {
            return null;
        }
        JobFeedback rating = new JobFeedback(JsonParser.parse(response));
        return rating;
    }

}
