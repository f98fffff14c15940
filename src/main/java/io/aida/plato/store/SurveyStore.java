/*
 * Feature repository for the entity name "surveys" that parses stored JSON array text into an
 * ItemList3.
 */
package io.aida.plato.store;

import android.content.Context;

import org.json.JSONArray;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.ItemList3;
import io.aida.plato.repository.FeatureRepository;
import io.aida.plato.util.json.JsonParser;

public class SurveyStore extends FeatureRepository<ItemList3> {

    public SurveyStore(Context context, String featureId, OrganisationLevel organisation) {
        super(context, featureId, organisation);
    }

    @Override
    protected String getEntityName() {
        return "surveys";
    }

    /**
     * Null input returns an empty ItemList3, so callers always receive a list.
     */
    public ItemList3 parseEntity(String json) {
        if(json == null) {
            return new ItemList3();
        }

        JSONArray jsonArray = JsonParser.parseArray(json);
        return new ItemList3(jsonArray);
    }
}
