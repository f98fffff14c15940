/*
 * Stores blog content for one feature and organisation level, turning saved JSON array text into a
 * StoryList through the parse hook that the repository base class declares.
 */
package io.aida.plato.store;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.StoryList;
import io.aida.plato.repository.FeatureRepository;
import io.aida.plato.util.json.JsonParser;

public class BlogStore extends FeatureRepository {

    public BlogStore(Context context, String featureId, OrganisationLevel orgLevel) {
        super(context, featureId, orgLevel);
    }

    @Override
    protected String getEntityName() {
        return "blogs";
    }

    public StoryList fromJson(String json) {
        // A null string gives an empty StoryList, so callers never get null back.
        if (json == null) {
            return new StoryList();
        } else {
            return new StoryList(JsonParser.parseArray(json));
        }
    }

    @Override
    public Object parseEntity(String json) {
        return fromJson(json);
    }
}
