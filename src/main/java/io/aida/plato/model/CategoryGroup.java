/*
 * Reads a group's id, name and flags from JSON. Each visibility or meeting flag defaults to true
 * when its key is absent, while featured defaults to false. A bare group therefore allows
 * everything and is not featured.
 */
package io.aida.plato.model;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public class CategoryGroup extends JsonModel {

    private final String id;
    private final String name;
    private final boolean featured;
    private final boolean phoneVisible;
    private final boolean emailVisible;
    private final boolean assistantPhoneVisible;
    private final boolean meetingEnabled;

    public CategoryGroup(JSONObject json) {
        super(json.toString());
        id = JsonParser.getString(json, "id");
        name = JsonParser.getString(json, "name");
        featured = JsonParser.getBoolean(json, "featured", false);
        phoneVisible = JsonParser.getBoolean(json, "is_phone_visible", true);
        emailVisible = JsonParser.getBoolean(json, "is_email_visible", true);
        assistantPhoneVisible = JsonParser.getBoolean(json, "is_assistant_phone_visible", true);
        meetingEnabled = JsonParser.getBoolean(json, "is_meeting_enabled", true);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isFeatured() {
        return featured;
    }

    public boolean isPhoneVisible() {
        return phoneVisible;
    }

    public boolean isEmailVisible() {
        return emailVisible;
    }

    public boolean isAssistantPhoneVisible() {
        return assistantPhoneVisible;
    }

    public boolean isMeetingEnabled() {
        return meetingEnabled;
    }

    public boolean matches(User user) {
        // The user decides membership, so the group only passes itself along.
        return user.belongsToGroup(this);
    }
}
