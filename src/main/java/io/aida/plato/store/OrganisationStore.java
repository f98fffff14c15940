/*
 * Entity repository on the "organisations" table that parses a stored JSON object into an App.
 */
package io.aida.plato.store;

import android.content.Context;

import org.json.JSONObject;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.App;
import io.aida.plato.repository.EntityRepository;
import io.aida.plato.util.json.JsonParser;

public class OrganisationStore extends EntityRepository<App> {

    @Override
    protected String getTableName() {
        return "organisations";
    }

    public OrganisationStore(Context context, OrganisationLevel userInfo) {
        super(context, userInfo);
    }

    /**
     * Unlike the list-backed stores, null input returns null, so callers must check for a missing
     * organisation.
     */
    public App parseEntity(String json) {
        if(json == null) {
            return null;
        }

        JSONObject jsonObject = JsonParser.parse(json);
        return new App(jsonObject);

    }

}
