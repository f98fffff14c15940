/*
 * Reports whether sharing is shown, based on a feature config; a null config is replaced by an
 * empty one, so a missing "show_share" key makes isShareEnabled return false.
 */
package io.aida.plato.activities.galleries;

import io.aida.plato.model.FeatureConfig;

import org.json.JSONObject;

public class ShareSettings {

    private FeatureConfig settings;

    public ShareSettings(FeatureConfig settings) {
        if (settings == null) {
            this.settings = new FeatureConfig(new JSONObject());
        } else {
            this.settings = settings;
        }
    }

    public boolean isShareEnabled() {
        return this.settings.getBoolean("show_share", false);
    }
}
