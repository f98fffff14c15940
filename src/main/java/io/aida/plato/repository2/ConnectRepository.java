/*
 * Repository for a ConnectIdentityList loaded from the fixed path "connect" under the given
 * endpoint and cached in a ConnectStore; fetching and caching come from BaseRepository.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.data.base.BaseRepository;
import io.aida.plato.model.ConnectIdentityList;
import io.aida.plato.store.ConnectStore;

public class ConnectRepository extends BaseRepository<ConnectIdentityList> {

    public ConnectRepository(Context context, String path, OrganisationLevel config) {
        super(context, path, config, new ConnectStore(context, path, config));
    }

    @Override
    protected String getPath() {
        return "connect";
    }
}
