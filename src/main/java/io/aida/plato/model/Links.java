/*
 * Holds the privacy and terms URL strings read from the "privacy_url" and "terms_url" keys of a
 * JSON object, keeping the raw text through JsonModel.
 */
package io.aida.plato.model;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public class Links extends JsonModel {

    private final String privacyUrl;
    private final String termsUrl;

    public Links(JSONObject json) {
        super(json.toString());
        privacyUrl = JsonParser.getString(json, "privacy_url");
        termsUrl = JsonParser.getString(json, "terms_url");
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    public String getTermsUrl() {
        return termsUrl;
    }
}
