/*
 * Parses field groups from a JSON array in order and can narrow them to the groups relevant to a
 * job state.
 */
package io.aida.plato.model;

import java.util.ArrayList;

import org.json.JSONArray;

import io.aida.plato.util.json.JsonParser;

public class AdditionalFieldGroupList extends ArrayList<AdditionalFieldGroup> {

    public AdditionalFieldGroupList() {
    }

    public AdditionalFieldGroupList(JSONArray jsonArray) {
        for (int i = 0; i < jsonArray.length(); i++) {
            add(new AdditionalFieldGroup(JsonParser.getObject(jsonArray, i)));
        }
    }

    public AdditionalFieldGroupList getGroupsForState(JobState state) {
        AdditionalFieldGroupList groups = new AdditionalFieldGroupList();
        for (AdditionalFieldGroup group : this) {
            // A group is kept when it has at least one field for the state. Order is preserved,
            // and this list is left unchanged.
            if (group.getFieldsForState(state).size() > 0) {
                groups.add(group);
            }
        }
        return groups;
    }
}
