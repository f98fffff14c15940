/*
 * Loads team standings as participants from the leaderboards path, stored in a
 * TeamLeaderboardStore.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.data.base.BaseRepository;
import io.aida.plato.model.ParticipantList;
import io.aida.plato.store.TeamLeaderboardStore;

public class TeamLeaderboardRepository extends BaseRepository<ParticipantList> {


    public TeamLeaderboardRepository(Context context, String endpoint, OrganisationLevel config) {
        super(context, endpoint, config, new TeamLeaderboardStore(context, endpoint, config));
    }

    @Override
    protected String buildUrl(String endpoint, String path) {
        // Appends use_teams=true with an ampersand after the inherited URL's query.
        return super.buildUrl(endpoint, path) + "&use_teams=true";
    }

    @Override
    protected String getPath() {
        return "leaderboards";
    }

    @Override
    protected String getAppVersion() {
        // This request is sent with an empty app version.
        return "";
    }
}
