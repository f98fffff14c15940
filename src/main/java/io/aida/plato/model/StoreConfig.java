/*
 * Stores the store's logo URL, read from the "logo_url" field of its configuration JSON.
 */
package io.aida.plato.model;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public class StoreConfig extends JsonModel {

    private final String logoUrl;

    public StoreConfig(JSONObject json) {
        super(json.toString());
        logoUrl = JsonParser.getString(json, "logo_url");
    }

    public String getLogoUrl() {
        return logoUrl;
    }
}
