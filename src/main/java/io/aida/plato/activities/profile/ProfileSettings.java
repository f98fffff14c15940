/*
 * Reads profile-screen feature flags from a FeatureConfig, each getter carrying its own fallback
 * value.
 */
package io.aida.plato.activities.profile;

import io.aida.plato.model.FeatureConfig;

import org.json.JSONObject;

public class ProfileSettings {
    private FeatureConfig settings;

    public ProfileSettings(FeatureConfig settings) {
        // A null config becomes one over an empty JSON object, so each getter falls back to the
        // value it passes: true for activity log, calendar and conversations, false for points.
        if (settings == null) {
            this.settings = new FeatureConfig(new JSONObject());
        } else {
            this.settings = settings;
        }
    }

    public Boolean getShowActivityLog() {
        return settings.getBoolean("show_activity_log", true);
    }

    public Boolean getShowCalendar() {
        return settings.getBoolean("show_calendar", true);
    }

    public Boolean getShowConversations() {
        return settings.getBoolean("show_conversations", true);
    }

    public Boolean getShowPoints() {
        return settings.getBoolean("show_points", false);
    }
}
