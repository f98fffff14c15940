/*
 * Repository for info items. It is a BaseRepository backed by an InfoStore, and its getPath
 * returns "infos".
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.InfoItemList;
import io.aida.plato.data.base.BaseRepository;
import io.aida.plato.store.InfoStore;

public class InfosRepository extends BaseRepository<InfoItemList> {
    public InfosRepository(Context context, String userId, OrganisationLevel config) {
        super(context, userId, config, new InfoStore(context, userId, config));
    }

    @Override
    protected String getPath() {
        return "infos";
    }
}
