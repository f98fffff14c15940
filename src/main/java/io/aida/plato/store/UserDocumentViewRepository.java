/*
 * Keeps per-user, per-feature rows in the organisation-prefixed "user_document_views" table.
 * parseEntity hands each stored JSON object to existsItem, which wraps it in a UserItem. The
 * override's TrackedItem return type requires UserItem to be assignable to it.
 */
package io.aida.plato.store;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.TrackedItem;
import io.aida.plato.model.UserItem;
import io.aida.plato.repository.FeatureUserItemRepository;
import io.aida.plato.util.json.JsonParser;

public class UserDocumentViewRepository extends FeatureUserItemRepository {

    @Override
    protected String getEntityName() {
        return definition.prefixedId("user_document_views");
    }

    @Override
    public TrackedItem parseEntity(String value) {
        return existsItem(value);
    }

    public UserDocumentViewRepository(Context context, OrganisationLevel organisationLevel, String featureType, String userId) {
        super(context, organisationLevel, featureType, userId);
    }

    public UserItem existsItem(String response) {
        // A null value short-circuits to null instead of producing an empty UserItem.
        if (response == null) {
            return null;
        }
        UserItem userItem = new UserItem(JsonParser.parse(response));
        return userItem;
    }

}
