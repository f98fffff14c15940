/*
 * Wraps a JSON array whose first element, if there is one, becomes the showcase content; any later
 * elements are ignored.
 */
package io.aida.plato.model;

import org.json.JSONArray;

import io.aida.plato.util.json.JsonParser;

public class Showcase extends JsonModel {

    private final ShowcaseContent content;

    public Showcase() {
        super(new JSONArray().toString());
        content = null;
    }

    public Showcase(JSONArray jsonArray) {
        super(jsonArray.toString());
        // An empty array leaves content null, the same as the no-argument constructor, so callers
        // of getContent must handle null.
        content = jsonArray.length() == 0 ? null : new ShowcaseContent(JsonParser.getObject(jsonArray, 0));
    }

    public ShowcaseContent getContent() {
        return content;
    }
}
