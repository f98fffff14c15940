/*
 * Stores exhibitors for one feature and organisation level, turning saved JSON array text into an
 * ExhibitorList through the parse hook that the repository base class declares.
 */
package io.aida.plato.store;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.ExhibitorList;
import io.aida.plato.repository.FeatureRepository;
import io.aida.plato.util.json.JsonParser;

public class ExhibitorStore extends FeatureRepository {

    public ExhibitorStore(Context context, String featureId, OrganisationLevel orgLevel) {
        super(context, featureId, orgLevel);
    }

    @Override
    protected String getEntityName() {
        return "exhibitors";
    }

    public ExhibitorList fromJson(String json) {
        // A null string gives an empty ExhibitorList, so callers never get null back.
        if (json == null) {
            return new ExhibitorList();
        } else {
            return new ExhibitorList(JsonParser.parseArray(json));
        }
    }

    @Override
    public Object parseEntity(String json) {
        return fromJson(json);
    }
}
