/*
 * Feature repository for the entity name "spin_wheels" that parses stored JSON array text into a
 * SpinWheelHolder.
 */
package io.aida.plato.store;

import android.content.Context;

import org.json.JSONArray;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.SpinWheelHolder;
import io.aida.plato.repository.FeatureRepository;
import io.aida.plato.util.json.JsonParser;

public class SpinWheelStore extends FeatureRepository<SpinWheelHolder> {

    public SpinWheelStore(Context context, String featureId, OrganisationLevel organisation) {
        super(context, featureId, organisation);
    }

    @Override
    protected String getEntityName() {
        return "spin_wheels";
    }

    /**
     * A null string returns an empty SpinWheelHolder rather than null, so callers need no check.
     */
    public SpinWheelHolder parseEntity(String json) {
        if(json == null) {
        return new SpinWheelHolder();
        }

        JSONArray jsonArray = JsonParser.parseArray(json);
        return new SpinWheelHolder(jsonArray);

    }

}
