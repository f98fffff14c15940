/*
 * Stores connect identities for one feature and organisation level, turning saved JSON array text
 * into a ConnectIdentityList through the parse hook that the repository base class declares.
 */
package io.aida.plato.store;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.ConnectIdentityList;
import io.aida.plato.repository.FeatureRepository;
import io.aida.plato.util.json.JsonParser;

public class ConnectStore extends FeatureRepository {

    public ConnectStore(Context context, String featureId, OrganisationLevel orgLevel) {
        super(context, featureId, orgLevel);
    }

    @Override
    protected String getEntityName() {
        return "connects";
    }

    public ConnectIdentityList fromJson(String json) {
        // A null string gives an empty ConnectIdentityList, so callers never get null back.
        if (json == null) {
            return new ConnectIdentityList();
        } else {
            return new ConnectIdentityList(JsonParser.parseArray(json));
        }
    }

    @Override
    public Object parseEntity(String json) {
        return fromJson(json);
    }
}
