/*
 * Keeps per-user records in the organisation-prefixed "user_notification_likes" table, with no
 * feature type involved. existsItem parses each stored JSON object into a LikeRecord, which
 * parseEntity returns as a TrackedItem. LikeRecord must therefore be assignable to TrackedItem.
 */
package io.aida.plato.store;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.LikeRecord;
import io.aida.plato.model.TrackedItem;
import io.aida.plato.repository.UserItemRepository;
import io.aida.plato.util.json.JsonParser;

public class UserNotificationLikeRepository extends UserItemRepository {

    @Override
    protected String getEntityName() {
        return definition.prefixedId("user_notification_likes");
    }

    @Override
    public TrackedItem parseEntity(String value) {
        return existsItem(value);
    }

    public UserNotificationLikeRepository(Context context, OrganisationLevel organisationLevel, String userId) {
        super(context, organisationLevel, userId);
    }

    public LikeRecord existsItem(String response) {
        // Null input returns null rather than an empty LikeRecord.
        if (response == null) {
            return null;
        }
        LikeRecord result = new LikeRecord(JsonParser.parse(response));
        return result;
    }

}
