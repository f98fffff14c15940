/*
 * Feature repository for the entity name "sponsor_categories" that parses stored JSON array text
 * into a SponsorList.
 */
package io.aida.plato.store;

import android.content.Context;

import org.json.JSONArray;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.SponsorList;
import io.aida.plato.repository.FeatureRepository;
import io.aida.plato.util.json.JsonParser;

public class SponsorCategoryStore extends FeatureRepository<SponsorList> {

    public SponsorCategoryStore(Context context, String featureId, OrganisationLevel organisation) {
        super(context, featureId, organisation);
    }

    @Override
    protected String getEntityName() {
        return "sponsor_categories";
    }

    /**
     * When nothing is stored the null string gives an empty SponsorList, never null.
     */
    public SponsorList parseEntity(String json) {
        if(json == null) {
            return new SponsorList();
        }

        JSONArray jsonArray = JsonParser.parseArray(json);
        return new SponsorList(jsonArray);
    }

}
