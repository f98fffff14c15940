package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.LikeRecord;
import io.aida.plato.repository.UserItemRepository;

/**
 * A UserRepository for like records, limited to one scope string that subclasses can read.
 */
public abstract class LikeRepository extends UserRepository {
    protected String scope;

    public LikeRepository(Context context, OrganisationLevel config, String scope, UserItemRepository<LikeRecord> store) {
        super(context, config, store);
        this.scope = scope;
    }
}
