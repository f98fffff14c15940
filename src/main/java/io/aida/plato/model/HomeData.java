/*
 * Parses a home JSON object into a cover ImageList from "cover" and a CategoryList from
 * "categories"; two HomeData values are equal only when their stored JSON text is identical.
 */
package io.aida.plato.model;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public class HomeData extends JsonModel {

    private final ImageList cover;
    private final CategoryList categoryList;

    public HomeData(JSONObject json) {
        super(json.toString());
        cover = new ImageList(JsonParser.getArray(json, "cover"));
        categoryList = new CategoryList(JsonParser.getArray(json, "categories"));
    }

    public ImageList getCover() {
        return cover;
    }

    public CategoryList getCategoryList() {
        return categoryList;
    }
}
