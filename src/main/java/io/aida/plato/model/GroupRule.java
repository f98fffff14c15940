/*
 * Reads a rule from JSON that names a source and a target category group, plus an optional field
 * comparison.
 */
package io.aida.plato.model;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public class GroupRule extends JsonModel {

    private final String name;
    private final String id;
    private final FieldReference comparison;
    private final CategoryGroup fromGroup;
    private final CategoryGroup toGroup;

    public GroupRule(JSONObject data) {
        super(data.toString());

        name = JsonParser.getString(data, "name");
        id = JsonParser.getString(data, "id");
        // The comparison stays null when it is absent, so callers must null-check getComparison.
        // The groups instead fall back to groups built from empty objects. The lookup runs twice:
        // once to test and once to build.
        comparison = JsonParser.getObject(data, "comparison", (JSONObject) null) == null ? null : new FieldReference(JsonParser.getObject(data, "comparison", (JSONObject) null));
        fromGroup = new CategoryGroup(JsonParser.getObject(data, "from_group", new JSONObject()));
        toGroup = new CategoryGroup(JsonParser.getObject(data, "to_group", new JSONObject()));
    }

    public FieldReference getComparison()
    {
        return comparison;
    }

    public CategoryGroup getFromGroup()
    {
        return fromGroup;
    }

    public CategoryGroup getToGroup()
    {
        return toGroup;
    }
}
