/*
 * Feed repository for presentations, backed by a PresentationStore for the same feed and level.
 * getPath supplies the presentations segment that the base repository uses.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.NotificationList2;
import io.aida.plato.data.base.BaseRepository;
import io.aida.plato.store.PresentationStore;

public class PresentationsService extends BaseRepository<NotificationList2> {

    public PresentationsService(Context context, String feedId, OrganisationLevel level)
    {
        super(context,feedId, level, new PresentationStore(context, feedId, level));
    }

    @Override
    protected String getPath() {
        return "presentations";
    }

}
