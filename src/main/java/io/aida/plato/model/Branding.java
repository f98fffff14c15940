package io.aida.plato.model;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

/**
 * Reads logo and image URLs from JSON, keeping the raw text in the base model; the values are
 * fixed after construction.
 */
public class Branding extends JsonModel {

    private final String logoUrl;
    private final String imageUrl;

    public Branding(JSONObject json) {
        super(json.toString());
        logoUrl = JsonParser.getString(json, "logo_url");
        imageUrl = JsonParser.getString(json, "image_url");
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
