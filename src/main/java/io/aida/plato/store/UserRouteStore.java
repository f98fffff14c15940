/*
 * Feature repository for "user_routes" that parses stored text as a single JSON object into a
 * RouteHolder.
 */
package io.aida.plato.store;

import android.content.Context;

import org.json.JSONObject;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.RouteHolder;
import io.aida.plato.repository.FeatureRepository;
import io.aida.plato.util.json.JsonParser;

public class UserRouteStore extends FeatureRepository<RouteHolder> {

    public UserRouteStore(Context context, String featureId, OrganisationLevel organisation) {
        super(context, featureId, organisation);
    }

    @Override
    protected String getEntityName() {
        return "user_routes";
    }

    /**
     * Null input gives a RouteHolder over an empty JSONObject, so callers never receive null.
     */
    public RouteHolder parseEntity(String json) {
        if(json == null) {
        return new RouteHolder(new JSONObject());
        }

        JSONObject jsonObject = JsonParser.parse(json);
        return new RouteHolder(jsonObject);
    }

}
