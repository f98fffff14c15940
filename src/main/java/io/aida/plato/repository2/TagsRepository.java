/*
 * Repository for contact tags. It is a BaseRepository backed by a ContactTagStore, and its getPath
 * returns "tags".
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.ContactList;
import io.aida.plato.data.base.BaseRepository;
import io.aida.plato.store.ContactTagStore;

public class TagsRepository extends BaseRepository<ContactList> {
    public TagsRepository(Context context, String userId, OrganisationLevel config) {
        super(context, userId, config, new ContactTagStore(context, userId, config));
    }

    @Override
    protected String getPath() {
        return "tags";
    }
}
