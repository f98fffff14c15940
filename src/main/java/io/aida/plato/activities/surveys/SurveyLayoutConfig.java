/*
 * Reads the survey layout choice from a feature config. When no config is given it uses an empty
 * one, so lookups fall back to their defaults.
 */
package io.aida.plato.activities.surveys;

import io.aida.plato.model.FeatureConfig;

import org.json.JSONObject;

public class SurveyLayoutConfig {

    private FeatureConfig json;

    public SurveyLayoutConfig(FeatureConfig config) {
        if (config == null) {
            this.json = new FeatureConfig(new JSONObject());
        } else {
            this.json = config;
        }
    }

    public String getLayoutItem() {
        return json.getString("layout_item", "questions_pager");
    }


}
