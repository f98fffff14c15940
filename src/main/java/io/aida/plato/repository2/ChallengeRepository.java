/*
 * Loads challenge lists through BaseRepository from the "challenges" path under the given endpoint
 * and caches them in a ChallengeStore built from the same context, endpoint and config.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.ChallengeList;
import io.aida.plato.data.base.BaseRepository;
import io.aida.plato.store.ChallengeStore;

public class ChallengeRepository extends BaseRepository<ChallengeList> {

    public ChallengeRepository(Context c, String endpoint, OrganisationLevel config) {
        super(c, endpoint, config, new ChallengeStore(c, endpoint, config));
    }

    @Override
    protected String getPath() {
        return "challenges";
    }
}
