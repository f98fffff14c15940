/*
 * Stores the unread state of one feature and organisation level. It parses a saved JSON object,
 * not an array, into an UnreadState through the base class's parse hook.
 */
package io.aida.plato.store;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.UnreadState;
import io.aida.plato.repository.FeatureRepository;
import io.aida.plato.util.json.JsonParser;

import org.json.JSONObject;

public class FeatureStatusStore extends FeatureRepository {

    public FeatureStatusStore(Context context, String featureId, OrganisationLevel orgLevel) {
        super(context, featureId, orgLevel);
    }

    @Override
    protected String getEntityName() {
        return "feature_status";
    }

    public UnreadState fromJson(String json) {
        // A null string is wrapped as an empty JSONObject, so callers still get an UnreadState.
        if (json == null) {
            return new UnreadState(new JSONObject());
        } else {
            return new UnreadState(JsonParser.parse(json));
        }
    }

    @Override
    public Object parseEntity(String json) {
        return fromJson(json);
    }
}
