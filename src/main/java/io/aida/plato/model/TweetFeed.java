/*
 * Stores the list of tags for a tweet feed, read from the "tags" array.
 */
package io.aida.plato.model;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public class TweetFeed extends JsonModel {

    private final StringList tags;

    public TweetFeed(JSONObject json) {
        super(json.toString());
        tags = new StringList(JsonParser.getArray(json, "tags"));
    }

    public static TweetFeed empty() {
        // Builds a feed from an empty JSONObject, so StringList decides what an empty feed's tags
        // contain.
        return new TweetFeed(new JSONObject());
    }

    public StringList getTags() {
        return tags;
    }
}
