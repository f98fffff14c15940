package io.aida.plato.model;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

/**
 * Reads the app's icon URL and short description from JSON, and passes the raw text to the base
 * model as well.
 */
public class AppInfo extends JsonModel {

    private final String iconUrl;
    private final String shortDesc;

    public AppInfo(JSONObject json) {
        super(json.toString());
        iconUrl = JsonParser.getString(json, "icon_url");
        shortDesc = JsonParser.getString(json, "short_desc");
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getShortDesc() {
        return shortDesc;
    }
}
