/*
 * Wraps a JSON object holding "title" and "image_url" while the superclass keeps the raw JSON
 * text. The title is returned as the Named name, so code that needs only a display name can treat
 * this category like any other Named type.
 */
package io.aida.plato.model;

import io.aida.plato.util.json.JsonParser;

import org.json.JSONObject;

public class Category3 extends JsonModel implements Named {

    private final String title;
    private final String imageUrl;

    public Category3(JSONObject jsonObject) {
        super(jsonObject.toString());
        title = JsonParser.getString(jsonObject, "title");
        imageUrl = JsonParser.getString(jsonObject, "image_url");
    }

    @Override
    public String getName() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
