/*
 * Stores home screen content for one feature and organisation level. It parses a saved JSON
 * object, not an array, into HomeContent through the base class's parse hook.
 */
package io.aida.plato.store;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.HomeContent;
import io.aida.plato.repository.FeatureRepository;
import io.aida.plato.util.json.JsonParser;

import org.json.JSONObject;

public class HomeScreenStore extends FeatureRepository {

    public HomeScreenStore(Context context, String featureId, OrganisationLevel orgLevel) {
        super(context, featureId, orgLevel);
    }

    @Override
    protected String getEntityName() {
        return "home_screen";
    }

    public HomeContent fromJson(String json) {
        // A null string is wrapped as an empty JSONObject, so callers still get a HomeContent.
        if (json == null) {
            return new HomeContent(new JSONObject());
        } else {
            return new HomeContent(JsonParser.parse(json));
        }
    }

    @Override
    public Object parseEntity(String json) {
        return fromJson(json);
    }
}
