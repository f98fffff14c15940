/*
 * Stores one showcase image's URL and the standing title it belongs to; ShowcaseContent.imageFor
 * compares that title with the user's standing.
 */
package io.aida.plato.model;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public class ShowcaseImage extends JsonModel {

    private final String url;
    private final String standing;

    public ShowcaseImage(JSONObject json) {
        super(json.toString());
        url = JsonParser.getString(json, "url");
        standing = JsonParser.getString(json, "standing");
    }

    public String getUrl() {
        return url;
    }

    public String getStanding() {
        return standing;
    }
}
