/*
 * One tag read from JSON, holding its "title", "id" and "color" strings, of which the title and
 * color can be read back.
 */
package io.aida.plato.model;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public class Tag2 extends JsonModel {

    private final String title;
    private final String id;
    private final String color;

    public Tag2(JSONObject json) {
        super(json.toString());
        this.title = JsonParser.getString(json, "title");
        this.id = JsonParser.getString(json, "id");
        this.color = JsonParser.getString(json, "color");
    }

    public String getTitle() {
        return title;
    }

    public String getColor() {
        return color;
    }
}
