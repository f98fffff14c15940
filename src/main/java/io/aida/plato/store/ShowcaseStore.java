/*
 * Feature repository for the entity name "showcases" that builds a Showcase from stored JSON array
 * text.
 */
package io.aida.plato.store;

import android.content.Context;

import org.json.JSONArray;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.Showcase;
import io.aida.plato.repository.FeatureRepository;
import io.aida.plato.util.json.JsonParser;

public class ShowcaseStore extends FeatureRepository<Showcase> {

    public ShowcaseStore(Context context, String featureId, OrganisationLevel organisation) {
        super(context, featureId, organisation);
    }

    @Override
    protected String getEntityName() {
        return "showcases";
    }

    /**
     * When nothing is stored the null string gives an empty Showcase instead of null.
     */
    public Showcase parseEntity(String json) {
        if(json == null) {
            return new Showcase();
        }

        JSONArray jsonArray = JsonParser.parseArray(json);
        return new Showcase(jsonArray);
    }
}
