/*
 * Repository for unread notification state. It is a BaseRepository backed by a FeatureStatusStore,
 * and its getPath returns "my_notifications".
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.UnreadState;
import io.aida.plato.data.base.BaseRepository;
import io.aida.plato.store.FeatureStatusStore;

public class MyNotificationsRepository extends BaseRepository<UnreadState> {
    public MyNotificationsRepository(Context context, String userId, OrganisationLevel config) {
        super(context, userId, config, new FeatureStatusStore(context, userId, config));
    }

    @Override
    protected String getPath() {
        return "my_notifications";
    }
}
