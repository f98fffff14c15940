/*
 * Stores per-user, per-feature entries in the organisation-prefixed "user_post_upvotes" table.
 * existsItem parses each stored JSON object into a Bookmark, and parseEntity returns it typed as
 * TrackedItem. Bookmark must therefore be assignable to TrackedItem.
 */
package io.aida.plato.store;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.Bookmark;
import io.aida.plato.model.TrackedItem;
import io.aida.plato.repository.FeatureUserItemRepository;
import io.aida.plato.util.json.JsonParser;

public class UserPostUpvoteRepository extends FeatureUserItemRepository {

    @Override
    protected String getEntityName() {
        return definition.prefixedId("user_post_upvotes");
    }

    @Override
    public TrackedItem parseEntity(String value) {
        return existsItem(value);
    }

    public UserPostUpvoteRepository(Context context, OrganisationLevel organisationLevel, String featureType, String userId) {
        super(context, organisationLevel, featureType, userId);
    }

    public Bookmark existsItem(String response) {
        // A null value returns null instead of an empty Bookmark.
        if (response == null) {
            return null;
        }
        Bookmark bookmark = new Bookmark(JsonParser.parse(response));
        return bookmark;
    }

}
