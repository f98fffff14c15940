/*
 * BaseRepository variant with no endpoint: the constructor passes null, so every URL is built with
 * a null endpoint.
 */
package io.aida.plato.data.base;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.repository.EntityRepository;

public abstract class DefaultRepository<T> extends BaseRepository<T> {

    public DefaultRepository(Context context, OrganisationLevel config, EntityRepository<T> cache) {
        super(context, null, config, cache);
    }

}
