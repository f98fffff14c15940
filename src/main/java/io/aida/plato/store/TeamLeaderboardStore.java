/*
 * Feature repository for the entity name "team_leaderboards" that parses stored JSON array text
 * into a ParticipantList.
 */
package io.aida.plato.store;

import android.content.Context;

import org.json.JSONArray;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.ParticipantList;
import io.aida.plato.repository.FeatureRepository;
import io.aida.plato.util.json.JsonParser;

public class TeamLeaderboardStore extends FeatureRepository<ParticipantList> {

    public TeamLeaderboardStore(Context context, String featureId, OrganisationLevel organisation) {
        super(context, featureId, organisation);
    }

    @Override
    protected String getEntityName() {
        return "team_leaderboards";
    }

    /**
     * A null string, meaning no stored data, yields an empty ParticipantList instead of null.
     */
    public ParticipantList parseEntity(String json) {
        if(json == null) {
            return new ParticipantList();
        }

        JSONArray jsonArray = JsonParser.parseArray(json);
        return new ParticipantList(jsonArray);
    }

}
