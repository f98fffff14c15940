/*
 * Wraps a JSON array and takes only its first element as home data. An empty array, or the
 * no-argument constructor, leaves home data null.
 */
package io.aida.plato.model;

import org.json.JSONArray;

import io.aida.plato.util.json.JsonParser;

public class Forum extends JsonModel {

    private final HomeData homeData;

    public Forum() {
        super(new JSONArray().toString());
        homeData = null;
    }

    public Forum(JSONArray jsonArray) {
        super(jsonArray.toString());
        homeData = jsonArray.length() == 0 ? null : new HomeData(JsonParser.getObject(jsonArray, 0));
    }

    public HomeData getHomeData() {
        return homeData;
    }
}
