/*
 * Records per-user, per-feature entries in the organisation-prefixed "user_post_downvotes" table.
 * Each stored JSON object becomes a UserItemRecord via existsItem and is returned by parseEntity
 * as a TrackedItem. UserItemRecord must therefore be assignable to TrackedItem.
 */
package io.aida.plato.store;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.TrackedItem;
import io.aida.plato.model.UserItemRecord;
import io.aida.plato.repository.FeatureUserItemRepository;
import io.aida.plato.util.json.JsonParser;

public class UserPostDownvoteRepository extends FeatureUserItemRepository {

    @Override
    protected String getEntityName() {
        return definition.prefixedId("user_post_downvotes");
    }

    @Override
    public TrackedItem parseEntity(String value) {
        return existsItem(value);
    }

    public UserPostDownvoteRepository (Context context, OrganisationLevel organisationLevel, String featureType, String userId) {
        super(context, organisationLevel, featureType, userId);
    }

    public UserItemRecord existsItem(String response) {
        // A null value short-circuits to null; only non-null text is parsed as a JSON object.
        if (response == null) {
            return null;
        }
        UserItemRecord itemSubscription = new UserItemRecord(JsonParser.parse(response));
        return itemSubscription;
    }

}
