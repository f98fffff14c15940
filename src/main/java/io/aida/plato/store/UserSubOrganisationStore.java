/*
 * Keeps a user's sub-organisations per feature under an entity name passed through
 * definition.prefixedId. Saved JSON array text becomes an AppList, which parseEntity returns as an
 * ArrayList.
 */
package io.aida.plato.store;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.AppList;
import io.aida.plato.repository.FeatureUserItemListRepository;
import io.aida.plato.util.json.JsonParser;

import java.util.ArrayList;

public class UserSubOrganisationStore extends FeatureUserItemListRepository {

    public UserSubOrganisationStore(Context context, OrganisationLevel orgLevel, String userId, String featureId) {
        super(context, orgLevel, userId, featureId);
    }

    @Override
    protected String getEntityName() {
        return this.definition.prefixedId("user_sub_organisations");
    }

    public AppList fromJson(String json) {
        // A null string gives an empty AppList, so callers never get null back.
        if (json == null) {
            return new AppList();
        } else {
            return new AppList(JsonParser.parseArray(json));
        }
    }

    @Override
    public ArrayList parseEntity(String json) {
        return fromJson(json);
    }
}
