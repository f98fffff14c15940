/*
 * Stores one sponsor's name, description, contact details, web address and logo URL, plus a list
 * of cover images.
 */
package io.aida.plato.model;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public class Sponsor extends JsonModel {

    private final String name;
    private final String about;
    private final String email;
    private final String phone;
    private final String web;
    private final String logoUrl;
    private final ImageList cover;

    public Sponsor(JSONObject json) {
        super(json.toString());
        name = JsonParser.getString(json, "name");
        about = JsonParser.getString(json, "about");
        email = JsonParser.getString(json, "email");
        phone = JsonParser.getString(json, "phone");
        web = JsonParser.getString(json, "web");
        logoUrl = JsonParser.getString(json, "logo_url");
        // The cover list is built from the "cover" array with ImageList, whose constructor decides
        // how a missing array is handled.
        cover = new ImageList(JsonParser.getArray(json, "cover"));
    }

    public String getName() {
        return name;
    }

    public String getAbout() {
        return about;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getWeb() {
        return web;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public ImageList getCover() {
        return cover;
    }
}
