/*
 * Feature repository for the entity name "monthly_leaderboards" that parses stored JSON array text
 * into a UserList.
 */
package io.aida.plato.store;

import android.content.Context;

import org.json.JSONArray;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.UserList;
import io.aida.plato.repository.FeatureRepository;
import io.aida.plato.util.json.JsonParser;

public class MonthlyLeaderboardStore extends FeatureRepository<UserList> {

    public MonthlyLeaderboardStore(Context context, String featureId, OrganisationLevel organisation) {
        super(context, featureId, organisation);
    }

    @Override
    protected String getEntityName() {
        return "monthly_leaderboards";
    }

    /**
     * Missing data, a null string, yields an empty UserList rather than null.
     */
    public UserList parseEntity(String json) {
        if(json == null) {
        return new UserList();
        }

        JSONArray jsonArray = JsonParser.parseArray(json);
        return new UserList(jsonArray);
    }

}
