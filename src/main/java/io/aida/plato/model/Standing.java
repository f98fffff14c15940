/*
 * Stores a user's standing: its title, image URL and colour. ShowcaseContent.imageFor matches the
 * title against each image's standing.
 */
package io.aida.plato.model;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public class Standing extends JsonModel {

    private final String title;
    private final String imageUrl;
    private final String color;

    public Standing(JSONObject json) {
        super(json.toString());
        title = JsonParser.getString(json, "title");
        imageUrl = JsonParser.getString(json, "image_url");
        color = JsonParser.getString(json, "color");
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getColor() {
        return color;
    }
}
