/*
 * Reads the presentation screen's display switches from a feature config, and treats a missing
 * config as an empty one so every switch takes its default.
 */
package io.aida.plato.activities.presentations;

import io.aida.plato.model.FeatureConfig;

import org.json.JSONObject;

public class PresentationSettings {

    private FeatureConfig config;

    public PresentationSettings(FeatureConfig config) {
        if (config == null) {
            this.config = new FeatureConfig(new JSONObject());
        } else {
            this.config = config;
        }
    }

    /**
     * The schedule card is off unless enabled, while likes and comments are on unless disabled.
     */
    public boolean isScheduleShown() {
       return config.getBoolean("show_schedule_presentation", false);
    }

    public boolean isLikesShown(){
        return config.getBoolean("show_likes",true);
    }

    public boolean isCommentsShown() {
        return config.getBoolean("show_comments", true);
    }
}
