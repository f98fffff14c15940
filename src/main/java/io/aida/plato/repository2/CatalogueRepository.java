/*
 * Loads catalogue item lists: BaseRepository fetches them from the "catalogues" path under the
 * given endpoint and caches them in a CatalogueStore.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.ItemList;
import io.aida.plato.data.base.BaseRepository;
import io.aida.plato.store.CatalogueStore;

public class CatalogueRepository extends BaseRepository<ItemList> {

    public CatalogueRepository(Context c, String endpoint, OrganisationLevel config) {
        super(c, endpoint, config, new CatalogueStore(c, endpoint, config));
    }

    @Override
    protected String getPath() {
        return "catalogues";
    }
}
