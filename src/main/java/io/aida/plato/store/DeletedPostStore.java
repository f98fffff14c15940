/*
 * Keeps a list of deleted posts for one feature and organisation level as strings, turning saved
 * JSON array text into a StringList through the base class's parse hook.
 */
package io.aida.plato.store;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.StringList;
import io.aida.plato.repository.FeatureRepository;
import io.aida.plato.util.json.JsonParser;

public class DeletedPostStore extends FeatureRepository {

    public DeletedPostStore(Context context, String featureId, OrganisationLevel orgLevel) {
        super(context, featureId, orgLevel);
    }

    @Override
    protected String getEntityName() {
        return "deleted_posts";
    }

    public StringList fromJson(String json) {
        // A null string gives an empty StringList, so callers never get null back.
        if (json == null) {
            return new StringList();
        } else {
            return new StringList(JsonParser.parseArray(json));
        }
    }

    @Override
    public Object parseEntity(String json) {
        return fromJson(json);
    }
}
