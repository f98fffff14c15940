/*
 * Parses a tag's title and id from JSON.
 */
package io.aida.plato.model;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public class Tag extends JsonModel implements Comparable {

    private final String title;
    private final String id;

    @Override
    public int compareTo(Object another) {
        return compareDefault((Tag) another);
    }

    public Tag(JSONObject json) {
        super(json.toString());
        title = JsonParser.getString(json, "title");
        id = JsonParser.getString(json, "id");
    }

    public String getTitle() {
        return title;
    }

    /**
     * Every pair of tags compares equal, so sorting a TagList leaves tags in their input order
     * because Collections.sort is stable.
     */
    public int compareDefault(Tag another) {
        return 0;
    }

}
