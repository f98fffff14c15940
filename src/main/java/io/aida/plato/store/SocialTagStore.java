/*
 * Feature repository for "social_tags" that parses stored text as one JSON object into a
 * TweetFeed.
 */
package io.aida.plato.store;

import android.content.Context;

import org.json.JSONObject;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.TweetFeed;
import io.aida.plato.repository.FeatureRepository;
import io.aida.plato.util.json.JsonParser;

public class SocialTagStore extends FeatureRepository<TweetFeed> {

    public SocialTagStore(Context context, String featureId, OrganisationLevel organisation) {
        super(context, featureId, organisation);
    }

    @Override
    protected String getEntityName() {
        return "social_tags";
    }

    /**
     * Null input uses TweetFeed.empty() rather than a constructor, and never returns null.
     */
    public TweetFeed parseEntity(String json) {
        if(json == null) {
            return TweetFeed.empty();
        }

        JSONObject jsonObject = JsonParser.parse(json);
        return new TweetFeed(jsonObject);
    }
}
