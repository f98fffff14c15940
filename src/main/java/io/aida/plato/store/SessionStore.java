/*
 * Feature repository for the entity name "sessions" that parses stored JSON array text into
 * SessionData.
 */
package io.aida.plato.store;

import android.content.Context;

import org.json.JSONArray;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.SessionData;
import io.aida.plato.repository.FeatureRepository;
import io.aida.plato.util.json.JsonParser;

public class SessionStore extends FeatureRepository<SessionData> {

    public SessionStore(Context context, String featureId, OrganisationLevel organisation) {
        super(context, featureId, organisation);
    }

    @Override
    protected String getEntityName() {
        return "sessions";
    }

    /**
     * Null input yields an empty SessionData rather than null, so callers need no null check.
     */
    public SessionData parseEntity(String json) {
        if(json == null) {
        return new SessionData();
        }

        JSONArray jsonArray = JsonParser.parseArray(json);
        return new SessionData(jsonArray);
        }
}
