/*
 * Stores info items for one feature and organisation level, turning saved JSON array text into an
 * InfoItemList through the parse hook that the repository base class declares.
 */
package io.aida.plato.store;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.InfoItemList;
import io.aida.plato.repository.FeatureRepository;
import io.aida.plato.util.json.JsonParser;

public class InfoStore extends FeatureRepository {

    public InfoStore(Context context, String featureId, OrganisationLevel orgLevel) {
        super(context, featureId, orgLevel);
    }

    @Override
    protected String getEntityName() {
        return "infos";
    }

    public InfoItemList fromJson(String json) {
        // A null string gives an empty InfoItemList, so callers never get null back.
        if (json == null) {
            return new InfoItemList();
        } else {
            return new InfoItemList(JsonParser.parseArray(json));
        }
    }

    @Override
    public Object parseEntity(String json) {
        return fromJson(json);
    }
}
