/*
 * Reads the workforce feature flags from a FeatureConfig, passing a fixed fallback value for each
 * key.
 */
package io.aida.plato.activities.workforce;

import io.aida.plato.model.FeatureConfig;

import org.json.JSONObject;

public class WorkforceConfig {
    private FeatureConfig supportConfig;

    public WorkforceConfig(FeatureConfig supportConfig) {
        // A null config is replaced by an empty JSON one so the getters never call into null; the
        // fallbacks are "" for support_phone, true for show_time and can_customer_create_job, and
        // false for offline_transitions.
        if (supportConfig == null) {
            this.supportConfig = new FeatureConfig(new JSONObject());
        } else {
            this.supportConfig = supportConfig;
        }
    }

    public String getSupportPhone() {
        return supportConfig.getString("support_phone", "");
    }

    public Boolean getShowTime() {
        return supportConfig.getBoolean("show_time", true);
    }

    public Boolean getCanCustomerCreateJob() {
        return supportConfig.getBoolean("can_customer_create_job", true);
    }

    public Boolean getOfflineTransitions() {
        return supportConfig.getBoolean("offline_transitions", false);
    }
}
