/*
 * Reads container switches from a FeatureConfig and treats a null config as an empty one, so every
 * getter falls back to its default: search shown, first entry not auto-loaded, app creation off.
 */
package io.aida.plato.activities.container.adapters;

import io.aida.plato.model.FeatureConfig;

import org.json.JSONObject;

public class ContainerSettings {

    private FeatureConfig settings;

    public ContainerSettings(FeatureConfig featureConfig) {
        if(featureConfig == null) {
            settings = new FeatureConfig(new JSONObject());
        } else {
            settings = featureConfig;
        }
    }

    public boolean isSearchShown() {
        return settings.getBoolean("show_search", true);
    }

    public boolean isAutoLoadFirst() {
        return settings.getBoolean("autoload_first", false);
    }

    public boolean canCreateApp() {
        return settings.getBoolean("can_create_app", false);
    }
}
