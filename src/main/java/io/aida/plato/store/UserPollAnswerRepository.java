/*
 * Stores per-user, per-feature entries in the organisation-prefixed "user_poll_answers" table.
 * parseEntity delegates to existsItem, which builds a PollVote from each stored JSON object.
 * Returning it under TrackedItem requires PollVote to be assignable to that type.
 */
package io.aida.plato.store;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.PollVote;
import io.aida.plato.model.TrackedItem;
import io.aida.plato.repository.FeatureUserItemRepository;
import io.aida.plato.util.json.JsonParser;

public class UserPollAnswerRepository extends FeatureUserItemRepository {

    @Override
    protected String getEntityName() {
        return definition.prefixedId("user_poll_answers");
    }

    @Override
    public TrackedItem parseEntity(String value) {
        return existsItem(value);
    }

    public UserPollAnswerRepository(Context context, OrganisationLevel organisationLevel, String featureType, String userId) {
        super(context, organisationLevel, featureType, userId);
    }

    public PollVote existsItem(String response) {
        // When the value is null, null comes back and no PollVote is created.
        if (response == null) {
            return null;
        }
        PollVote pollVote = new PollVote(JsonParser.parse(response));
        return pollVote;
    }

}
