/*
 * Repository for home screen content. It is a BaseRepository backed by a HomeScreenStore, and its
 * getPath returns "home_screens".
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.HomeContent;
import io.aida.plato.data.base.BaseRepository;
import io.aida.plato.store.HomeScreenStore;

public class HomeScreensRepository extends BaseRepository<HomeContent> {
    public HomeScreensRepository(Context context, String userId, OrganisationLevel config) {
        super(context, userId, config, new HomeScreenStore(context, userId, config));
    }

    @Override
    protected String getPath() {
        return "home_screens";
    }
}
