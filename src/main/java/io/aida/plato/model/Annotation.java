/*
 * Wraps one annotation JSON object, reading the author, notes, tags and a category into final
 * fields; its tracking key is the author's id.
 */
package io.aida.plato.model;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public class Annotation extends TrackedItem {

    private final User user;
    private final String notes;
    private final ContactList tags;
    private final int category;

    public Annotation(JSONObject data) {
        super(data.toString());

        // An absent "user" entry gives a User built from an empty object, so user is never null
        // here.
        user = new User(JsonParser.getObject(data, "user", new JSONObject()));
        notes = JsonParser.getString(data,"notes");
        tags = new ContactList(JsonParser.getArray(data,"tags"));
        // Category defaults to 1 when the field is absent.
        category = JsonParser.getInt(data,"category",1);
    }

    public User getUser() {
        return user;
    }
    public String getNotes() { return notes; }
    public int getCategory() { return category; }
    @Override public String getKey() {
        return user.getId();
    }
    public ContactList getTags() { return tags; }
}
