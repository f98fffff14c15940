/*
 * Loads spin wheel data as a SpinWheelHolder through BaseRepository from the "spinwheels" path and
 * caches it in a SpinWheelStore.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.SpinWheelHolder;
import io.aida.plato.data.base.BaseRepository;
import io.aida.plato.store.SpinWheelStore;

public class SpinwheelRepository extends BaseRepository<SpinWheelHolder> {
    public SpinwheelRepository(Context context, String endpoint, OrganisationLevel configuration) {
        super(context, endpoint, configuration, new SpinWheelStore(context, endpoint, configuration));
    }

    @Override
    protected String getPath() {
        return "spinwheels";
    }
}
