/*
 * Holds the SlotRequest objects parsed from a JSON array and can look one up by the slot it
 * belongs to.
 */
package io.aida.plato.model;

import java.util.ArrayList;

import org.json.JSONArray;

import io.aida.plato.util.json.JsonParser;

public class SlotData extends ArrayList<SlotRequest> {

    public SlotData() {
    }

    public SlotData(JSONArray jsonArray) {
        for (int i = 0; i < jsonArray.length(); i++) {
            add(new SlotRequest(JsonParser.getObject(jsonArray, i)));
        }
    }

    public SlotRequest findBySlotId(String slotId) {
        for (SlotRequest request : this) {
            // slotId must be non-null because equals is called on it. The first request in list
            // order with a matching slot id is returned, and null if none matches.
            if (slotId.equals(request.getSlotId())) {
                return request;
            }
        }
        return null;
    }
}
