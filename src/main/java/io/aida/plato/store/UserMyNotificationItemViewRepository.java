/*
 * Stores per-user, per-feature entries in the organisation-prefixed
 * "user_my_notification_item_views" table. Each stored JSON object is parsed by existsItem into a
 * NotificationItemView, which parseEntity returns as a TrackedItem. NotificationItemView must
 * therefore be assignable to TrackedItem.
 */
package io.aida.plato.store;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.NotificationItemView;
import io.aida.plato.model.TrackedItem;
import io.aida.plato.repository.FeatureUserItemRepository;
import io.aida.plato.util.json.JsonParser;

public class UserMyNotificationItemViewRepository extends FeatureUserItemRepository {

    @Override
    protected String getEntityName() {
        return definition.prefixedId("user_my_notification_item_views");
    }

    @Override
    public TrackedItem parseEntity(String value) {
        return existsItem(value);
    }

    public UserMyNotificationItemViewRepository(Context context, OrganisationLevel organisationLevel, String featureType, String userId) {
        super(context, organisationLevel, featureType, userId);
    }

    public NotificationItemView existsItem(String response) {
        // A null value returns null instead of an empty NotificationItemView.
        if (response == null) {
            return null;
        }

        NotificationItemView notification = new NotificationItemView(JsonParser.parse(response));
        return notification;
    }

}
