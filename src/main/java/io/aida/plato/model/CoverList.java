/*
 * Builds Cover entries from a JSON array in element order.
 */
package io.aida.plato.model;

import io.aida.plato.util.json.JsonParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CoverList extends ArrayList<Cover> {

    public CoverList() {
    }

    public CoverList(JSONArray jArr) {
        for (int i = 0; i < jArr.length(); i++) {
            JSONObject item = JsonParser.getObject(jArr, i);
            this.add(new Cover(item));
        }
    }

    /**
     * Returns the cover only when the list holds exactly one, otherwise null.
     */
    public Cover getSingleCover() {
        if (size() == 1) return get(0);
        return null;
    }

}
