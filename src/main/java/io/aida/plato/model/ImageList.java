/*
 * Holds the string entries of a JSON array in array order, keeping the array text in the
 * superclass and the strings in a list.
 */
package io.aida.plato.model;

import io.aida.plato.util.json.JsonParser;

import java.util.ArrayList;

import org.json.JSONArray;

public class ImageList extends JsonModel {

    private ArrayList<String> images = new ArrayList<String>();

    public ImageList(JSONArray jArr) {
        super(jArr.toString());

        for (int i = 0; i < jArr.length(); i++) {
            String item = JsonParser.getString(jArr, i);
            images.add(item);
        }

    }

    /**
     * Returns the internal list itself, so changes made by callers alter this object.
     */
    public ArrayList<String> getImages() {
        return images;
    }

    public boolean isEmpty() {
        return images.isEmpty();
    }
}
