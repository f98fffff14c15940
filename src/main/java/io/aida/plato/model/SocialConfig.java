/*
 * Stores one social network's login settings: an enabled flag plus the application id, key, secret
 * and client id strings.
 */
package io.aida.plato.model;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public class SocialConfig extends JsonModel {

    private final boolean enabled;
    private final String appId;
    private final String key;
    private final String secret;
    private final String clientId;

    public SocialConfig(JSONObject json) {
        super(json.toString());
        // Enabled falls back to false, so a config built from an empty JSONObject, as Settings
        // does for a missing network, stays disabled.
        enabled = JsonParser.getBoolean(json, "enabled", false);
        appId = JsonParser.getString(json, "app_id");
        key = JsonParser.getString(json, "key");
        secret = JsonParser.getString(json, "secret");
        clientId = JsonParser.getString(json, "client_id");
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getAppId() {
        return appId;
    }

    public String getKey() {
        return key;
    }

    public String getSecret() {
        return secret;
    }

    public String getClientId() {
        return clientId;
    }
}
