/*
 * Loads the exhibitors as an ExhibitorList and pairs the "exhibitors" path with an ExhibitorStore.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.data.base.BaseRepository;
import io.aida.plato.model.ExhibitorList;
import io.aida.plato.store.ExhibitorStore;

public class ExhibitorLoader extends BaseRepository<ExhibitorList> {
    public ExhibitorLoader(Context context, String endpoint, OrganisationLevel config) {
        super(context, endpoint, config, new ExhibitorStore(context, endpoint, config));
    }

    @Override
    protected String getPath() {
        return "exhibitors";
    }
}
