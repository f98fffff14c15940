/*
 * Holds an item id and a list of alerts parsed from the JSON "data" array, and buildData turns the
 * alerts back into a JSON array builder. The item id is its tracking key.
 */
package io.aida.plato.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonArrayBuilder;
import io.aida.plato.util.json.JsonParser;

public class DataRecord extends TrackedItem {

    private final String itemId;
    private List<Alert> data;

    public DataRecord(JSONObject d) {
        super(d.toString());

        itemId = JsonParser.getString(d, "item_id");
        JSONArray a = JsonParser.getArray(d, "data");

        data = new ArrayList<>();

        for(int i = 0; i<a.length(); i++) {
            data.add(new Alert(JsonParser.getObject(a,i)));
        }
    }

    public JsonArrayBuilder buildData() {

        JsonArrayBuilder builder = new JsonArrayBuilder();

        for(Alert alert : data) {
            try {
                // Each alert is round-tripped through its toString text, so this depends on that
                // text being valid JSON. A parse failure is rethrown unchecked.
                builder.add(new JSONObject(alert.toString()));
            } catch (JSONException e){
                throw new RuntimeException(e);
            }
        }
        return builder;
    }

    @Override
    public String getKey() {
        return itemId;
    }
}
