/*
 * Loads session data through BaseRepository from the "sessions" path and caches it in a
 * SessionStore bound to the endpoint and configuration.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.SessionData;
import io.aida.plato.data.base.BaseRepository;
import io.aida.plato.store.SessionStore;

/**
 * Session Repository
 */

public class SessionRepository extends BaseRepository<SessionData> {
    public SessionRepository(Context context, String endpoint, OrganisationLevel configuration) {
        super(context, endpoint, configuration, new SessionStore(context, endpoint, configuration));
    }

    @Override
    protected String getPath() {
        return "sessions";
    }

    @Override
    protected String getAppVersion(){
        return "";
    }
}
