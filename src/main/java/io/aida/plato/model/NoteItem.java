/*
 * A user note attached to an item, read from JSON as text, photo and audio strings; as a
 * TrackedItem it is keyed by the item id, so the key names the item, not the note.
 */
package io.aida.plato.model;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public class NoteItem extends TrackedItem {

    private final String text;
    private final String photo;
    private final String audio;
    private final String itemId;

    public NoteItem(JSONObject json) {
        super(json.toString());
        text = JsonParser.getString(json, "text");
        photo = JsonParser.getString(json, "photo");
        audio = JsonParser.getString(json, "audio");
        itemId = JsonParser.getString(json, "item_id");
    }

    public String getText() {
        return text;
    }

    public String getPhoto() {
        return photo;
    }

    public String getAudio() {
        return audio;
    }

    @Override
    public String getKey() {
        return itemId;
    }
}
