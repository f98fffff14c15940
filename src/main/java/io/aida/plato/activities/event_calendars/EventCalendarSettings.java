/*
 * Reads the event calendar's boolean options from a feature config, each with its own default; a
 * null config becomes an empty one, so every getter then returns its default. RSVP display
 * defaults to off, while the other five options default to on.
 */
package io.aida.plato.activities.event_calendars;

import io.aida.plato.model.FeatureConfig;

import org.json.JSONObject;

public class EventCalendarSettings {
    private FeatureConfig settings;

    public EventCalendarSettings(FeatureConfig settings) {
        if (settings == null) {
            this.settings = new FeatureConfig(new JSONObject());
        } else {
            this.settings = settings;
        }
    }

    public boolean allowRatings() {
        return settings.getBoolean("allow_ratings", true);
    }

    public boolean allowQuestions() {
        return settings.getBoolean("allow_questions", true);
    }

    public boolean allowNotes() {
        return settings.getBoolean("allow_notes", true);
    }

    public boolean showRsvps() {
        return settings.getBoolean("show_rsvps", false);
    }

    public boolean allowRsvp() {
        return settings.getBoolean("allow_rsvp", true);
    }

    public boolean showTime() {
        return settings.getBoolean("show_time", true);
    }
}
