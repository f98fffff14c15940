/*
 * A reference tying a user to an item inside an album, read from JSON. The item id is its tracking
 * key, and only the key and the album id are exposed.
 */
package io.aida.plato.model;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public class ItemRef extends TrackedItem {

    private final String userId;
    private final String itemId;
    private final String albumId;
    private final String featureSelectionId;

    public ItemRef(JSONObject data) {
        super(data.toString());

        userId = JsonParser.getString(data,"user_id");
        itemId = JsonParser.getString(data,"item_id");
        albumId = JsonParser.getString(data,"album_id");
        featureSelectionId = JsonParser.getString(data,"feature_selection_id");
    }

    @Override public String getKey() {
        return itemId;
    }

    public String getAlbumId() {
        return albumId;
    }
}
