/*
 * Stores covers for the container's events of one feature and organisation level, turning saved
 * JSON array text into a CoverList through the parse hook that the repository base class declares.
 */
package io.aida.plato.store;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.CoverList;
import io.aida.plato.repository.FeatureRepository;
import io.aida.plato.util.json.JsonParser;

public class ContainerMyEventStore extends FeatureRepository {

    public ContainerMyEventStore(Context context, String featureId, OrganisationLevel orgLevel) {
        super(context, featureId, orgLevel);
    }

    @Override
    protected String getEntityName() {
        return "container_my_events";
    }

    public CoverList fromJson(String json) {
        // A null string gives an empty CoverList, so callers never get null back.
        if (json == null) {
            return new CoverList();
        } else {
            return new CoverList(JsonParser.parseArray(json));
        }
    }

    @Override
    public Object parseEntity(String json) {
        return fromJson(json);
    }
}
