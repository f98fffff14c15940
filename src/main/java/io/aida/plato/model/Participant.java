/*
 * One participant read from JSON. Absent keys fall back to the defaults passed to JsonParser: an
 * empty id, the name "users" and 0 points. ParticipantList searches on the name, and the image URL
 * and points are read back through getters.
 */
package io.aida.plato.model;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public class Participant extends JsonModel {

    private final String id;
    private final String name;
    private final String imageUrl;
    private final Integer points;

    public Participant(JSONObject json) {
        super(json.toString());
        this.id = JsonParser.getString(json, "id", "");
        this.name = JsonParser.getString(json, "name", "users");
        this.imageUrl = JsonParser.getString(json, "image_url");
        this.points = JsonParser.getInt(json, "points", 0);
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Integer getPoints() { return  points; }
}
