/*
 * Feature repository for the entity name "social_feed" that parses stored JSON array text into
 * TimelinePosts.
 */
package io.aida.plato.store;

import android.content.Context;

import org.json.JSONArray;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.TimelinePosts;
import io.aida.plato.repository.FeatureRepository;
import io.aida.plato.util.json.JsonParser;

public class SocialFeedStore extends FeatureRepository<TimelinePosts> {

    public SocialFeedStore(Context context, String featureId, OrganisationLevel organisation) {
        super(context, featureId, organisation);
    }

    @Override
    protected String getEntityName() {
        return "social_feed";
    }

    /**
     * A null string returns an empty TimelinePosts, so callers always receive an instance.
     */
    public TimelinePosts parseEntity(String json) {
        if(json == null) {
            return new TimelinePosts();
        }

        JSONArray jsonArray = JsonParser.parseArray(json);
        return new TimelinePosts(jsonArray);
    }
}
