/*
 * Loads leaderboard users. The constructor chooses the monthly store or the overall store once
 * from the monthly flag, and the same flag adds a period parameter to the request URL.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.data.base.BaseRepository;
import io.aida.plato.model.UserList;
import io.aida.plato.store.MonthlyLeaderboardStore;

public class LeaderboardRepository extends BaseRepository<UserList> {

    private final boolean monthly;

    public LeaderboardRepository(Context context, String endpoint, OrganisationLevel config, boolean monthly) {
        super(context, endpoint, config, monthly ? new MonthlyLeaderboardStore(context, endpoint, config) : new io.aida.plato.store.LeaderboardRepository(context, endpoint, config));

        this.monthly = monthly;
    }

    @Override
    protected String buildUrl(String endpoint, String path) {
        String url = super.buildUrl(endpoint, path);

        // With monthly set, &period=monthly is appended to the inherited URL; otherwise the URL is
        // returned unchanged.
        return monthly == true ? url + "&period=monthly" : url;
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
