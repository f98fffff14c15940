/*
 * Parses login settings from JSON into the flags and strings that drive sign-in: whether login and
 * terms acceptance are required, which login screen to use, skip and start-screen options, email
 * login, the authority, client id and redirect URI, and the allowed domains. Every boolean is read
 * with false passed as the default.
 */
package io.aida.plato.model;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public class LoginConfig extends JsonModel {

    private final boolean loginRequired;
    private final boolean termsRequired;
    private final String loginActivityName;
    private final boolean hasUserId;
    private final boolean skipEnabled;
    private final boolean startScreenEnabled;
    private final String authority;
    private final String clientId;
    private final String redirectUri;
    private final boolean emailEnabled;
    private final StringList allowedDomains;

    public LoginConfig(JSONObject json) {
        super(json.toString());
        loginRequired = JsonParser.getBoolean(json, "login_required", false);
        termsRequired = JsonParser.getBoolean(json, "terms_required", false);
        // The screen name comes from the "login_type" key, not a key matching the field name.
        loginActivityName = JsonParser.getString(json, "login_type");
        hasUserId = JsonParser.getBoolean(json, "has_user_id", false);
        skipEnabled = JsonParser.getBoolean(json, "skip_enabled", false);
        startScreenEnabled = JsonParser.getBoolean(json, "start_screen_enabled", false);
        authority = JsonParser.getString(json, "authority");
        clientId = JsonParser.getString(json, "client_id");
        redirectUri = JsonParser.getString(json, "redirect_uri");
        emailEnabled = JsonParser.getBoolean(json, "email_enabled", false);
        // Domains come from the "allowed_domains" array, wrapped as a StringList.
        allowedDomains = new StringList(JsonParser.getArray(json, "allowed_domains"));
    }

    public boolean isLoginRequired() {
        return loginRequired;
    }

    public boolean isTermsRequired() {
        return termsRequired;
    }

    public String getLoginActivityName() {
        return loginActivityName;
    }

    /**
     * Named after the flag rather than with an is-prefix; reflects the "has_user_id" key.
     */
    public boolean hasUserId() {
        return hasUserId;
    }

    public boolean isSkipEnabled() {
        return skipEnabled;
    }

    public boolean isStartScreenEnabled() {
        return startScreenEnabled;
    }

    public String getAuthority() {
        return authority;
    }

    public String getClientId() {
        return clientId;
    }

    public String getRedirectUri() {
        return redirectUri;
    }

    public boolean isEmailEnabled() {
        return emailEnabled;
    }

    public StringList getAllowedDomains() {
        return allowedDomains;
    }
}
