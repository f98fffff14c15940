/*
 * Holds a navigation banner parsed from JSON: the images in "main_nav_banner" and a link URL,
 * which defaults to "" when missing.
 */
package io.aida.plato.model;

import io.aida.plato.util.json.JsonParser;

import org.json.JSONObject;

public class NavBanner extends JsonModel {

    private final ImageList banner;

    private final String linkUrl;

    public NavBanner(JSONObject obj) {
        super(obj.toString());
        this.banner = new ImageList(JsonParser.getArray(obj, "main_nav_banner"));
        this.linkUrl = JsonParser.getString(obj, "link_url", "");
    }

    public ImageList getBanner() {
        return banner;
    }

    public String getLinkUrl() {
        return linkUrl;
    }
}
