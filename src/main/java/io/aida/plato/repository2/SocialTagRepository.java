/*
 * Loads social tag feeds through BaseRepository into a SocialTagStore bound to the endpoint and
 * configuration.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.TweetFeed;
import io.aida.plato.data.base.BaseRepository;
import io.aida.plato.store.SocialTagStore;

public class SocialTagRepository extends BaseRepository<TweetFeed> {
    @Override
    protected String buildUrl(String sortNameFilter, String categoryFilter) {
        // The filters are ignored and the feature URL for social/tags is requested, even though
        // getPath reports only "social".
        return config.buildFeatureUrl(endpoint,"social/tags");
    }

    public SocialTagRepository(Context context, String endpoint, OrganisationLevel configuration) {
        super(context, endpoint, configuration, new SocialTagStore(context, endpoint, configuration));
    }

    @Override
    protected String getPath() {
        return "social";
    }
}
