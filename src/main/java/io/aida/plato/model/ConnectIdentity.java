/*
 * Pairs an identity string with the group tabs it connects to, both read from JSON once in the
 * constructor; the tabs come from the "connect_groups" array through GroupTabList.
 */
package io.aida.plato.model;

import io.aida.plato.util.json.JsonParser;

import org.json.JSONObject;

public class ConnectIdentity extends JsonModel {

    private final String identity;
    private final GroupTabList connectGroups;

    public ConnectIdentity(JSONObject jObj) {
        super(jObj.toString());
        this.identity = JsonParser.getString(jObj, "identity");
        this.connectGroups = new GroupTabList(JsonParser.getArray(jObj, "connect_groups"));
    }

    public GroupTabList getConnectGroups() {
        return connectGroups;
    }

    public String getIdentity() {
        return identity;
    }
}
