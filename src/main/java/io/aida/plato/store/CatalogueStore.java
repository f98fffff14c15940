/*
 * Stores catalogue content for one feature and organisation level, turning saved JSON array text
 * into an ItemList through the parse hook that the repository base class declares.
 */
package io.aida.plato.store;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.ItemList;
import io.aida.plato.repository.FeatureRepository;
import io.aida.plato.util.json.JsonParser;

public class CatalogueStore extends FeatureRepository {

    public CatalogueStore(Context context, String featureId, OrganisationLevel orgLevel) {
        super(context, featureId, orgLevel);
    }

    @Override
    protected String getEntityName() {
        return "catalogues";
    }

    public ItemList fromJson(String json) {
        // A null string gives an empty ItemList, so callers never get null back.
        if (json == null) {
            return new ItemList();
        } else {
            return new ItemList(JsonParser.parseArray(json));
        }
    }

    @Override
    public Object parseEntity(String json) {
        return fromJson(json);
    }
}
