/*
 * Repository for a CoverList loaded from the fixed path "container_my_events" under the given
 * endpoint and cached in a ContainerMyEventStore; all request and cache logic is inherited from
 * BaseRepository.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.data.base.BaseRepository;
import io.aida.plato.model.CoverList;
import io.aida.plato.store.ContainerMyEventStore;

public class ContainerMyEventsRepository extends BaseRepository<CoverList> {

    public ContainerMyEventsRepository(Context context, String path, OrganisationLevel config) {
        super(context, path, config, new ContainerMyEventStore(context, path, config));
    }

    @Override
    protected String getPath() {
        return "container_my_events";
    }

}
