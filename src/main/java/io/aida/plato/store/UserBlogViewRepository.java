/*
 * Holds per-user, per-feature records in the organisation-prefixed "user_blog_views" table.
 * parseEntity hands each stored JSON object to existsItem, which turns it into an ItemReaction;
 * because the override returns TrackedItem, ItemReaction must be assignable to it.
 */
package io.aida.plato.store;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.ItemReaction;
import io.aida.plato.model.TrackedItem;
import io.aida.plato.repository.FeatureUserItemRepository;
import io.aida.plato.util.json.JsonParser;

public class UserBlogViewRepository extends FeatureUserItemRepository {

    @Override
    protected String getEntityName() {
        return definition.prefixedId("user_blog_views");
    }

    @Override
    public TrackedItem parseEntity(String value) {
        return existsItem(value);
    }

    public UserBlogViewRepository(Context context, OrganisationLevel organisationLevel, String featureType, String userId) {
        super(context, organisationLevel, featureType, userId);
    }

    public ItemReaction existsItem(String response) {
        // Null input short-circuits to null, so an absent value never becomes an empty
        // ItemReaction.
        if (response == null) {
            return null;
        }
        ItemReaction result = new ItemReaction(JsonParser.parse(response));
        return result;
    }

}
