/*
 * Parses a job category's id, title and nested group from JSON, building the group from an empty
 * object when the key is absent; only the id and title have getters.
 */
package io.aida.plato.model;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public class JobCategory extends JsonModel {
    private final String categoryId;
    private final String title;
    private final CategoryGroup group;

    public JobCategory(JSONObject jsonObject) {
        super(jsonObject.toString());
        categoryId = JsonParser.getString(jsonObject, "id");
        title = JsonParser.getString(jsonObject, "title");
        group = new CategoryGroup(JsonParser.getObject(jsonObject, "group", new JSONObject()));
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getTitle() {
        return title;
    }
}
