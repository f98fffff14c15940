/*
 * Holds a gallery JSON array and exposes it as GalleryData, which builds the album list from that
 * same array.
 */
package io.aida.plato.model;

import org.json.JSONArray;

public class Gallery extends JsonModel {

    private final GalleryData data;

    public Gallery() {
        super(new JSONArray().toString());
        // With no array to parse, getData returns null for this instance.
        data = null;
    }

    public Gallery(JSONArray jsonArray) {
        super(jsonArray.toString());
        data = new GalleryData(jsonArray);
    }

    public GalleryData getData() {
        return data;
    }
}
