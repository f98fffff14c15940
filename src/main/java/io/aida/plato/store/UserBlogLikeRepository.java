/*
 * Keeps per-user, per-feature records in the organisation-prefixed "user_blog_likes" table. Each
 * stored JSON object is turned into a LikeRecord and handed back through the TrackedItem-typed
 * parseEntity, so LikeRecord must be assignable to TrackedItem.
 */
package io.aida.plato.store;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.LikeRecord;
import io.aida.plato.model.TrackedItem;
import io.aida.plato.repository.FeatureUserItemRepository;
import io.aida.plato.util.json.JsonParser;

public class UserBlogLikeRepository extends FeatureUserItemRepository {

    @Override
    protected String getEntityName() {
        return definition.prefixedId("user_blog_likes");
    }

    @Override
    public TrackedItem parseEntity(String value) {
        return existsItem(value);
    }

    public UserBlogLikeRepository(Context context, OrganisationLevel organisationLevel, String featureType, String userId) {
        super(context, organisationLevel, featureType, userId);
    }

    public LikeRecord existsItem(String response) {
        // A null value is returned as null instead of being parsed into an empty LikeRecord.
        if (response == null) {
            return null;
        }
        LikeRecord result = new LikeRecord(JsonParser.parse(response));
        return result;
    }

}
