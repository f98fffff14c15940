/*
 * Parses each object in a JSON array into a GroupRule, keeping the array order.
 */
package io.aida.plato.model;

import java.util.ArrayList;

import org.json.JSONArray;

import io.aida.plato.util.json.JsonParser;

public class GroupRuleList extends ArrayList<GroupRule> {

    public GroupRuleList() { }

    public GroupRuleList(JSONArray data) {
        for ( int i = 0; i < data.length(); i++ ) {
            add(new GroupRule(JsonParser.getObject(data, i)));
        }
    }
}
