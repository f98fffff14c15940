/*
 * Holds app-wide settings read from one JSON object: support contact details, three feature flags
 * and a login configuration for each of Facebook, Twitter and Google. The constructor passes the
 * full JSON text to JsonModel and reads every field once, and none of them change afterwards.
 */
package io.aida.plato.model;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public class Settings extends JsonModel {

    private final String supportEmail;
    private final String supportPhone;
    private final boolean appointmentsEnabled;
    private final boolean inviteValidationRequired;
    private final boolean facebookDisclaimerEnabled;
    private final SocialConfig facebook;
    private final SocialConfig twitter;
    private final SocialConfig google;

    public Settings(JSONObject json) {
        super(json.toString());
        supportEmail = JsonParser.getString(json, "support_email");
        supportPhone = JsonParser.getString(json, "support_phone");
        // Each flag uses false as its fallback, so a flag stays off unless the JSON turns it on.
        appointmentsEnabled = JsonParser.getBoolean(json, "appointments_enabled", false);
        inviteValidationRequired = JsonParser.getBoolean(json, "invite_validation_required", false);
        facebookDisclaimerEnabled = JsonParser.getBoolean(json, "facebook_disclaimer_enabled", false);
        // A missing network object is replaced with an empty JSONObject, so these three getters
        // always return a SocialConfig, never null.
        facebook = new SocialConfig(JsonParser.getObject(json, "facebook", new JSONObject()));
        twitter = new SocialConfig(JsonParser.getObject(json, "twitter", new JSONObject()));
        google = new SocialConfig(JsonParser.getObject(json, "google", new JSONObject()));
    }

    public String getSupportEmail() {
        return supportEmail;
    }

    public String getSupportPhone() {
        return supportPhone;
    }

    public boolean isAppointmentsEnabled() {
        return appointmentsEnabled;
    }

    public boolean isInviteValidationRequired() {
        return inviteValidationRequired;
    }

    public boolean isFacebookDisclaimerEnabled() {
        return facebookDisclaimerEnabled;
    }

    public SocialConfig getFacebook() {
        return facebook;
    }

    public SocialConfig getTwitter() {
        return twitter;
    }

    public SocialConfig getGoogle() {
        return google;
    }
}
