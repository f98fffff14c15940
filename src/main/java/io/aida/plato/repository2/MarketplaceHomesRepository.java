/*
 * Repository for marketplace home data. It is a BaseRepository backed by a MarketplaceHomeStore,
 * and its getPath returns "marketplace_homes".
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.HomeData;
import io.aida.plato.data.base.BaseRepository;
import io.aida.plato.store.MarketplaceHomeStore;

public class MarketplaceHomesRepository extends BaseRepository<HomeData> {
    public MarketplaceHomesRepository(Context context, String userId, OrganisationLevel config) {
        super(context, userId, config, new MarketplaceHomeStore(context, userId, config));
    }

    @Override
    protected String getPath() {
        return "marketplace_homes";
    }
}
