/*
 * Item repository for notification item views, kept in a store per attendee and endpoint.
 * buildPath always throws IllegalStateException, so any inherited operation that needs a server
 * path fails instead of making a request.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.AppPreferences;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.NotificationItemView;
import io.aida.plato.data.base.ItemRepository;
import io.aida.plato.store.UserMyNotificationItemViewRepository;

public class ContentService extends ItemRepository<NotificationItemView>{

    public ContentService(Context context, String endpoint, OrganisationLevel level) {
        super(context, endpoint, level, new UserMyNotificationItemViewRepository(context,level, AppPreferences.getAttendeeIdentity(context, level), endpoint));
    }

    @Override
    public String buildPath(String s) {
        throw new IllegalStateException("Not Applicable");
    }

}
