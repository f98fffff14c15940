/*
 * Feed repository for the user's notifications, backed by a NotificationStore for the same
 * endpoint and level. getPath supplies the my_notifications segment that the base repository uses.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.NotificationFeed;
import io.aida.plato.data.base.BaseRepository;
import io.aida.plato.store.NotificationStore;

public class NotificationsService extends BaseRepository<NotificationFeed>{

    public NotificationsService(Context context, String endpoint, OrganisationLevel level) {
        super(context, endpoint, level, new NotificationStore(context, endpoint, level));
    }

    @Override
    protected String getPath() {
        return "my_notifications";
    }
}
