/*
 * Builds FieldValue entries from a JSON array of objects, one per element in array order; the
 * no-arg constructor gives an empty list.
 */
package io.aida.plato.model;

import io.aida.plato.util.json.JsonParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecordList extends ArrayList<FieldValue> {

    public RecordList() {
    }

    public RecordList(JSONArray jArr) {
        for (int i = 0; i < jArr.length(); i++) {
            JSONObject item = JsonParser.getObject(jArr, i);
            this.add(new FieldValue(item));
        }
    }
}
