/*
 * ModelRepository for TrackedItem types that also records an endpoint.
 * ModelRepository.markUnsynced reads that endpoint to build the key under which reconnect syncs
 * are registered. Both constructors hand the cache up to ModelRepository, one keeping its default
 * form encoding and one passing useJsonBody. They also keep their own references to context,
 * config and cache, plus a separate UserApiClient.
 */
package io.aida.plato.data.base;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.TrackedItem;
import io.aida.plato.repository.FeatureUserItemRepository;
import io.aida.plato.repository2.UserApiClient;

public abstract class ItemRepository<T extends TrackedItem> extends ModelRepository<T> {

    protected final Context context20;
    protected final OrganisationLevel config2;
    /**
     * Read by ModelRepository.markUnsynced: the sync key becomes the class name, a slash, then
     * this value.
     */
    protected final String endpoint;
    protected final FeatureUserItemRepository<T> cache2;
    protected final UserApiClient session2;

    public ItemRepository(Context context, String endpoint, OrganisationLevel config, FeatureUserItemRepository<T> cache) {
        super(context, config, cache);
        this.context20 = context;
        this.endpoint = endpoint;
        this.config2 = config;
        this.cache2 = cache;
        session2 = new UserApiClient(context, config);
    }

    public ItemRepository(Context context, String endpoint, OrganisationLevel config,
                          FeatureUserItemRepository<T> cache, boolean useJsonBody ) {
        // Passes useJsonBody through so create and update send a JSON body instead of multipart
        // parameters when it is true.
        super(context, config, cache, useJsonBody);
        this.context20 = context;
        this.endpoint = endpoint;
        this.config2 = config;
        this.cache2 = cache;
        session2 = new UserApiClient(context, config);
    }
}
