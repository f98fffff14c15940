/*
 * Reads the like count from a JSON object, passing 0 as the default for "count".
 */
package io.aida.plato.model;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public class Likes extends JsonModel {

    private final int count;

    public Likes(JSONObject json) {
        super(json.toString());
        count = JsonParser.getInt(json, "count", 0);
    }

    public int getCount() {
        return count;
    }
}
