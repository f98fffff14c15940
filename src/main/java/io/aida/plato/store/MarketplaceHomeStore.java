/*
 * Feature repository for "marketplace_homes" that, unlike the list stores, parses stored text as a
 * single JSON object into HomeData.
 */
package io.aida.plato.store;

import android.content.Context;

import org.json.JSONObject;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.HomeData;
import io.aida.plato.repository.FeatureRepository;
import io.aida.plato.util.json.JsonBuilder;
import io.aida.plato.util.json.JsonParser;

public class MarketplaceHomeStore extends FeatureRepository<HomeData> {

    public MarketplaceHomeStore(Context context, String featureId, OrganisationLevel organisation) {
        super(context, featureId, organisation);
    }

    @Override
    protected String getEntityName() {
        return "marketplace_homes";
    }

    /**
     * Null input becomes HomeData over an empty JSON object built by JsonBuilder, so callers
     * always get an instance.
     */
    public HomeData parseEntity(String json) {
        if(json == null) {
            return new HomeData(new JsonBuilder().build());
        }

        JSONObject jsonObject = JsonParser.parse(json);
        return new HomeData(jsonObject);
    }
}
