/*
 * Reads a content item's title, description, cover images, author and slides from JSON. The cover
 * and slides become lists, and the author becomes an optional user.
 */
package io.aida.plato.model;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public class FeatureContent extends JsonModel {

    private final String title;
    private final String description;
    private final ImageList cover;
    private final User author;
    private final SlideList slides;

    public FeatureContent(JSONObject json) {
        super(json.toString());
        title = JsonParser.getString(json, "title");
        description = JsonParser.getString(json, "description");
        cover = new ImageList(JsonParser.getArray(json, "cover"));
        // The author is null when the key is absent, so callers must check before use.
        author = JsonParser.getObject(json, "author", (JSONObject) null) == null ? null : new User(JsonParser.getObject(json, "author", (JSONObject) null));
        slides = new SlideList(JsonParser.getArray(json, "slides"));
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public ImageList getCover() {
        return cover;
    }

    public boolean hasCover() {
        // True once the cover list holds at least one image.
        return !cover.isEmpty();
    }

    public User getAuthor() {
        return author;
    }

    public int getSlideCount() {
        // Counts the slides parsed at construction.
        return slides.size();
    }

    public SlideList getSlideList() {
        return slides;
    }
}
