/*
 * Reads a contact tag's id, name and image URL from JSON, and compares tags by id alone.
 */
package io.aida.plato.model;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public class ContactTag extends JsonModel {

    private final String id;
    private final String name;
    private final String imageUrl;

    public ContactTag(JSONObject json) {
        super(json.toString());
        id = JsonParser.getString(json, "id");
        name = JsonParser.getString(json, "name");
        imageUrl = JsonParser.getString(json, "image_url");
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public boolean equals(Object o) {
        // Ids pass through String.valueOf, so a missing id compares as "null" and two tags without
        // ids are equal.
        return o instanceof ContactTag && String.valueOf(id).equals(((ContactTag) o).id);
    }

    @Override
    public int hashCode() {
        // Hashes the same string that equals compares, which keeps hash-based sets consistent.
        return String.valueOf(id).hashCode();
    }
}
