/*
 * Reads a link entry from JSON: title, url, identity and a flag marking it as a user url, which is
 * false when absent. Only the url and that flag have getters.
 */
package io.aida.plato.model;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public class Link extends JsonModel {

    private final String title;
    private final String url;
    private final String identity;
    private final boolean isUserUrl;

    public Link(JSONObject data) {
        super(data.toString());

        title = JsonParser.getString(data,"title");
        url = JsonParser.getString(data,"url");
        identity = JsonParser.getString(data,"identity");
        isUserUrl = JsonParser.getBoolean(data,"is_user_url",false);
    }

    public boolean isUserUrl() {
        return isUserUrl;
    }
    public String getUrl() {
        return url;
    }
}
