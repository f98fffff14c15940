/*
 * Wraps a feature configuration and answers which agenda features are switched on, each getter
 * reading one boolean key and passing its own fallback value.
 */
package io.aida.plato.activities.agenda;

import io.aida.plato.model.FeatureConfig;

import org.json.JSONObject;

public class AgendaSettings {

    private FeatureConfig settings;

    /**
     * A null config is swapped for one built from an empty JSON object, so no getter ever runs
     * against a null settings field.
     */
    public AgendaSettings(FeatureConfig settings) {
        if (settings == null) {
            this.settings = new FeatureConfig(new JSONObject());
        } else {
            this.settings = settings;
        }
    }

    public boolean isRatingsAllowed() {
        return settings.getBoolean("allow_ratings", true);
    }

    public boolean isPostSessionRatingsAllowed() {
        // Unlike the other flags, post-session ratings pass false as the fallback, so they stay
        // off unless the config turns them on.
        return settings.getBoolean("allow_ratings_post_session",false);
    }

    public boolean areQuestionsAllowed() {
        return settings.getBoolean("allow_questions", true);
    }

    public boolean areNotesAllowed() {
        return settings.getBoolean("allow_notes", true);
    }

    public boolean isRsvpAllowed() {
        return settings.getBoolean("allow_rsvp", true);
    }

    public boolean isSearchEnabled() {
        return settings.getBoolean("search_enabled", true);
    }
}
