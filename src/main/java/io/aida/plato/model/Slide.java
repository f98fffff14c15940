/*
 * Stores one slide's text, image URL and video id, with an integer kind that decides whether the
 * slide is shown as an image or as a video.
 */
package io.aida.plato.model;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public class Slide extends JsonModel {

    private final String title;
    private final String description;
    private final String subtext;
    private final String imageUrl;
    private final String videoId;
    private final int kind;

    public Slide(JSONObject json) {
        super(json.toString());
        title = JsonParser.getString(json, "title");
        description = JsonParser.getString(json, "description");
        subtext = JsonParser.getString(json, "subtext");
        imageUrl = JsonParser.getString(json, "image_url");
        videoId = JsonParser.getString(json, "video_id");
        // Kind falls back to 0, so a slide without a kind counts as an image. isImage tests for 0
        // and isVideo tests for 1, so any other value makes both return false.
        kind = JsonParser.getInt(json, "kind", 0);
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getSubtext() {
        return subtext;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getVideoId() {
        return videoId;
    }

    public boolean isImage() {
        return kind == 0;
    }

    public boolean isVideo() {
        return kind == 1;
    }
}
