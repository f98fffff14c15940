/*
 * Feature repository for the entity name "polls" that parses stored JSON array text into a
 * PollList.
 */
package io.aida.plato.store;

import android.content.Context;

import org.json.JSONArray;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.PollList;
import io.aida.plato.repository.FeatureRepository;
import io.aida.plato.util.json.JsonParser;

public class PollStore extends FeatureRepository<PollList> {

    public PollStore(Context context, String featureId, OrganisationLevel organisation) {
        super(context, featureId, organisation);
    }

    @Override
    protected String getEntityName() {
        return "polls";
    }

    /**
     * Null input yields an empty PollList, so callers always get a list.
     */
    public PollList parseEntity(String json) {
        if(json == null) {
            return new PollList();
        }

        JSONArray jsonArray = JsonParser.parseArray(json);
        return new PollList(jsonArray);
    }

}
