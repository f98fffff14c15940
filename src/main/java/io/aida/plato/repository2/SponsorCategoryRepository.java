/*
 * Loads sponsors grouped by category as a SponsorList through BaseRepository from the
 * "sponsor_categories" path, caching them in a SponsorCategoryStore.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.SponsorList;
import io.aida.plato.data.base.BaseRepository;
import io.aida.plato.store.SponsorCategoryStore;

/**
 * Sponsor Category Repository
 */

public class SponsorCategoryRepository extends BaseRepository<SponsorList> {
    public SponsorCategoryRepository(Context context, String endpoint, OrganisationLevel configuration) {
        super(context, endpoint, configuration, new SponsorCategoryStore(context, endpoint, configuration));
    }

    @Override
    protected String getPath() {
        return "sponsor_categories";
    }
}
