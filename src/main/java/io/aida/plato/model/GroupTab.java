/*
 * One group tab parsed from JSON. It is ranked by its "position" value through RankedItem and
 * linked to a CategoryGroup.
 */
package io.aida.plato.model;

import io.aida.plato.util.StringUtils;
import io.aida.plato.util.json.JsonParser;

import org.json.JSONObject;

public class GroupTab extends RankedItem<GroupTab> {

    private final String id;
    private final CategoryGroup group;
    private final String title;
    private final int position;
    private final Boolean searchOnly;

    public GroupTab(JSONObject jObj) {
        super(jObj.toString());
        this.id = JsonParser.getString(jObj, "id");
        // A missing "group" yields a CategoryGroup built from an empty object, so getGroup never
        // returns null.
        this.group = new CategoryGroup(JsonParser.getObject(jObj, "group", new JSONObject()));
        this.title = JsonParser.getString(jObj, "title");
        // Position defaults to 0 and serves as the rank.
        this.position = JsonParser.getInt(jObj, "position", 0);
        this.searchOnly = JsonParser.getBoolean(jObj, "is_search_only", false);
    }

    public String getId() {
        return id;
    }

    @Override
    public int getRank() {
        return position;
    }

    public CategoryGroup getGroup() {
        return group;
    }

    /**
     * Uses the tab's own title when it is non-empty, otherwise falls back to the group's name; a
     * title of "" with group name "Sales" gives "Sales".
     */
    public String getDisplayTitle() {
        if (StringUtils.isNotEmpty(title)) {
            return title;
        } else {
            return group.getName();
        }
    }

    public Boolean isSearchOnly() {
        return searchOnly;
    }
}
