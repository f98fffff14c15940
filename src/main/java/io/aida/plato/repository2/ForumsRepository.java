/*
 * Repository for forums. It is a BaseRepository backed by a ForumStore, and its getPath returns
 * "forums".
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.Forum;
import io.aida.plato.data.base.BaseRepository;
import io.aida.plato.store.ForumStore;

public class ForumsRepository extends BaseRepository<Forum> {
    public ForumsRepository(Context context, String userId, OrganisationLevel config) {
        super(context, userId, config, new ForumStore(context, userId, config));
    }

    @Override
    protected String getPath() {
        return "forums";
    }
}
