/*
 * Builds ConnectIdentity entries from a JSON array in element order.
 */
package io.aida.plato.model;

import io.aida.plato.util.json.JsonParser;

import java.util.ArrayList;

import org.json.JSONArray;

public class ConnectIdentityList extends ArrayList<ConnectIdentity> {

    public ConnectIdentityList() {
    }

    public ConnectIdentityList(JSONArray jArr) {
        for (int i = 0; i < jArr.length(); i++) {
            this.add(new ConnectIdentity(JsonParser.getObject(jArr, i)));
        }
    }

    /**
     * Returns the entry only when exactly one is present; an empty list or two or more entries
     * give null.
     */
    public ConnectIdentity getSingleIdentity() {
        if (size() == 1) {
            return get(0);
        }
        return null;
    }


}
