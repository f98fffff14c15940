/*
 * Loads showcase data through BaseRepository from the "showcases" path and caches it in a
 * ShowcaseStore bound to the endpoint and configuration.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.Showcase;
import io.aida.plato.data.base.BaseRepository;
import io.aida.plato.store.ShowcaseStore;

/**
 * Showcase Data Repository
 */

public class ShowcaseRepository extends BaseRepository<Showcase> {
    public ShowcaseRepository(Context context, String endpoint, OrganisationLevel configuration) {
        super(context, endpoint, configuration, new ShowcaseStore(context, endpoint, configuration));
    }

    @Override
    protected String getPath() {
        return "showcases";
    }
}
