/*
 * Reads whether contact export is enabled from a feature config, treating a missing config as an
 * empty one so that the flag falls back to false.
 */
package io.aida.plato.activities.my_contacts;

import io.aida.plato.model.FeatureConfig;

import org.json.JSONObject;

public class ContactExportSettings {

    private FeatureConfig settings;

    public ContactExportSettings(FeatureConfig settings) {
        if(settings == null) {
            this.settings = new FeatureConfig(new JSONObject());
        } else {
            this.settings = settings;
        }
    }

    public boolean isExportEnabled() {
        return this.settings.getBoolean("is_export_enabled", false);
    }
}
