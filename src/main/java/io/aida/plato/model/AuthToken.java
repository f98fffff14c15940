/*
 * Wraps a JSON response that holds an identity id and a token, keeps the raw JSON through
 * JsonModel, and exposes both strings read-only.
 */
package io.aida.plato.model;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public class AuthToken extends JsonModel {

    private final String identityId;
    private final String token;

    public AuthToken(JSONObject jsonObj) {
        super(jsonObj.toString());

        identityId = JsonParser.getString(jsonObj, "identity_id");
        token = JsonParser.getString(jsonObj, "token");

    }

    public String getToken() {
        return token;
    }

    public String getIdentityId() {
        return identityId;
    }

}
