/*
 * Loads the FAQ sections as a FaqSectionList and pairs the remote path with a FaqStore for local
 * storage.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.data.base.BaseRepository;
import io.aida.plato.model.FaqSectionList;
import io.aida.plato.store.FaqStore;

public class FaqsRepository extends BaseRepository<FaqSectionList> {
    public FaqsRepository(Context context, String endpoint, OrganisationLevel config) {
        super(context, endpoint, config, new FaqStore(context, endpoint, config));
    }

    @Override
    protected String getPath() {
        // The relative path the base repository is given for this resource.
        return "faqs";
    }
}
