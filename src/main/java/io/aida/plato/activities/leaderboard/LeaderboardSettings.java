/*
 * Reads leaderboard options from a feature config, with defaults: points, monthly rankings and
 * teams off, all-time rankings on.
 */
package io.aida.plato.activities.leaderboard;

import io.aida.plato.model.FeatureConfig;

import org.json.JSONObject;

public class LeaderboardSettings {

    private FeatureConfig config;

    public LeaderboardSettings(FeatureConfig config) {
        // A null config becomes an empty one, so every getter returns its default.
        if (config == null) {
            this.config = new FeatureConfig(new JSONObject());
        } else {
            this.config = config;
        }
    }

    public boolean showPoints() {
        return config.getBoolean("show_points", false);
    }

    public boolean showMonthlyRankings() {
        return config.getBoolean("show_monthly_rankings", false);
    }

    public boolean showAllTimeRankings() {
        return config.getBoolean("show_all_time_rankings", true);
    }

    public boolean useTeams() {
        return config.getBoolean("use_teams", false);
    }
}
