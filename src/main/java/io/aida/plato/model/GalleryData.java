/*
 * Keeps the raw array text through JsonModel and parses every element of the same array into a
 * GalleryList of albums.
 */
package io.aida.plato.model;

import org.json.JSONArray;

public class GalleryData extends JsonModel {

    private final GalleryList albums;

    public GalleryData(JSONArray jsonArray) {
        super(jsonArray.toString());
        albums = new GalleryList(jsonArray);
    }

    public GalleryList getAlbums() {
        return albums;
    }
}
