/*
 * Loads speakers as a UserList through BaseRepository from the "speakers" path and caches them in
 * a SpeakerStore.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.UserList;
import io.aida.plato.data.base.BaseRepository;
import io.aida.plato.store.SpeakerStore;

/**
 * Speaker Repository
 */

public class SpeakerRepository extends BaseRepository<UserList> {
    public SpeakerRepository(Context context, String endpoint, OrganisationLevel configuration) {
        super(context, endpoint, configuration, new SpeakerStore(context, endpoint, configuration));
    }

    @Override
    protected String getPath() {
        return "speakers";
    }

    @Override
    protected String getAppVersion(){
        return "";
    }
}
