/*
 * Base for action repositories that work within a named scope. It passes the context, config and
 * Bookmark store up to AbstractActionRepository and keeps the scope string for subclasses.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.Bookmark;
import io.aida.plato.repository.FeatureUserItemRepository;

public abstract class ScopedRepository extends AbstractActionRepository {
    protected String scope;

    public ScopedRepository(Context context, OrganisationLevel config, String scope, FeatureUserItemRepository<Bookmark> store) {
        super(context, config, store);
        this.scope = scope;
    }

}
