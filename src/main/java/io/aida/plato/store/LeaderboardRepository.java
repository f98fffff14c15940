/*
 * Stores leaderboard data under the plain "leaderboards" entity name. Every stored value reaches
 * parseEntity, which passes it to parseLeaderboard; that method turns a JSON array string into a
 * UserList.
 */
package io.aida.plato.store;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.UserList;
import io.aida.plato.repository.FeatureRepository;
import io.aida.plato.util.json.JsonParser;

public class LeaderboardRepository extends FeatureRepository {

    @Override
    protected String getEntityName() {
        return "leaderboards";
    }

    @Override
    public Object parseEntity(String value) {
        return parseLeaderboard(value);
    }

    public LeaderboardRepository(Context context, String featureType, OrganisationLevel organisationLevel) {
        super(context, featureType, organisationLevel);
    }

    public UserList parseLeaderboard(String response) {
        // A null response gives an empty UserList instead of null, so callers can iterate the
        // result without checking for null first.
        if (response == null) {
            return new UserList();
        }

        UserList result = new UserList(JsonParser.parseArray(response));
        return result;
    }

}
