/*
 * Reads attendance options from a feature config, using an empty config when none is given, with
 * defaults of tracking on, a 15-minute interval and location checkins off.
 */
package io.aida.plato.activities.attendance;

import io.aida.plato.model.FeatureConfig;

import org.json.JSONObject;

public class TrackingSettings {
    private FeatureConfig settings;

    public TrackingSettings(FeatureConfig settings) {
        if(settings == null) {
            this.settings = new FeatureConfig(new JSONObject());
        } else {
            this.settings = settings;
        }
    }

    public boolean isTrackingEnabled() {
        return settings.getBoolean("enable_tracking", true);
    }

    public int getTrackingFrequency() {
        return settings.getInt("tracking_frequency", 15);
    }

    public boolean canCheckinLocations() {
        return settings.getBoolean("can_checkin_locations", false);
    }
}
