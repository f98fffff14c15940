/*
 * Holds one tile parsed from JSON, with an id, title and image URL. Its rank is always 0.
 */
package io.aida.plato.model;

import io.aida.plato.util.json.JsonParser;

import org.json.JSONObject;

public class Tile extends RankedItem<Tile> {

    private final String id;
    private final String title;
    private final String imageUrl;

    public Tile(JSONObject obj) {
        super(obj.toString());
        this.id = JsonParser.getString(obj, "id");
        this.title = JsonParser.getString(obj, "title");
        this.imageUrl = JsonParser.getString(obj, "image_url");
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Every tile has rank 0, so rank gives no ordering between tiles.
     */
    @Override
    public int getRank() {
        return 0;
    }
}
