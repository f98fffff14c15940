package io.aida.plato.store;

import android.content.Context;

import org.json.JSONObject;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.MarketplaceData;
import io.aida.plato.repository.FeatureRepository;
import io.aida.plato.util.json.JsonBuilder;
import io.aida.plato.util.json.JsonParser;

public class MarketplaceHomeStore extends FeatureRepository<MarketplaceData> {

    public MarketplaceHomeStore(Context context, String featureId, OrganisationLevel organisation) {
        super(context, featureId, organisation);
    }

    @Override
    protected String getEntityName() {
        return "marketplace_homes";
    }

    public MarketplaceData decode(String json) {
        if(json == null) {
            return new MarketplaceData(new JsonBuilder().build());
        }

        JSONObject jsonObject = JsonParser.parseObject(json);
        return new MarketplaceData(jsonObject);
    }
}
