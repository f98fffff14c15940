/*
 * Parses groups from JSON and combines their flags. Each combined check is true only if every
 * group allows it, so one group that hides a field hides it for the whole list, and an empty list
 * allows everything.
 */
package io.aida.plato.model;

import java.util.ArrayList;

import org.json.JSONArray;

import io.aida.plato.util.json.JsonParser;

public class CategoryGroupList extends ArrayList<CategoryGroup> {

    public CategoryGroupList(JSONArray jsonArray) {
        for (int i = 0; i < jsonArray.length(); i++) {
            add(new CategoryGroup(JsonParser.getObject(jsonArray, i)));
        }
    }

    public boolean isPhoneVisible() {
        for (CategoryGroup group : this) {
            // With groups true, false, true, the loop stops at the second and returns false; the
            // other checks work the same way.
            if (!group.isPhoneVisible()) return false;
        }
        return true;
    }

    public boolean isEmailVisible() {
        for (CategoryGroup group : this) {
            if (!group.isEmailVisible()) return false;
        }
        return true;
    }

    public boolean isAssistantPhoneVisible() {
        for (CategoryGroup group : this) {
            if (!group.isAssistantPhoneVisible()) return false;
        }
        return true;
    }

    public boolean isMeetingEnabled() {
        for (CategoryGroup group : this) {
            if (!group.isMeetingEnabled()) return false;
        }
        return true;
    }
}
