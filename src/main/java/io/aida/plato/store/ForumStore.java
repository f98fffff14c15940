/*
 * Stores forum content for one feature and organisation level. It builds a single Forum model from
 * saved JSON array text through the base class's parse hook.
 */
package io.aida.plato.store;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.Forum;
import io.aida.plato.repository.FeatureRepository;
import io.aida.plato.util.json.JsonParser;

public class ForumStore extends FeatureRepository {

    public ForumStore(Context context, String featureId, OrganisationLevel orgLevel) {
        super(context, featureId, orgLevel);
    }

    @Override
    protected String getEntityName() {
        return "forums";
    }

    public Forum fromJson(String content) {
        // A null string gives an empty Forum rather than null.
        if (content == null) {
            return new Forum();
        } else {
            return new Forum(JsonParser.parseArray(content));
        }
    }

    @Override
    public Object parseEntity(String json) {
        return fromJson(json);
    }
}
