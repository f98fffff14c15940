/*
 * Wraps the "cover" array of a JSON object as an ImageList of its string entries.
 */
package io.aida.plato.model;

import io.aida.plato.util.json.JsonParser;

import org.json.JSONObject;

public class Cover extends JsonModel {

    private final ImageList images;

    public Cover(JSONObject jObj) {
        super(jObj.toString());
        this.images = new ImageList(JsonParser.getArray(jObj, "cover"));
    }

    public ImageList getImageList() {
        return images;
    }
}
