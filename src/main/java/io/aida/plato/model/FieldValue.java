/*
 * Parses a field value whose "value" array is copied into a list of strings, together with the id
 * of the field it depends on.
 */
package io.aida.plato.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public class FieldValue extends JsonModel {

    private final String id;
    private final String dependentOnFieldId;
    private final List<String> values;

    public FieldValue(JSONObject json) {
        super(json.toString());
        id = JsonParser.getString(json, "id");
        dependentOnFieldId = JsonParser.getString(json, "dependent_on_field_id");
        values = new ArrayList<String>();
        JSONArray valuesArray = JsonParser.getArray(json, "value");
        // Elements are read strictly: any element JSONArray.getString rejects raises
        // JSONException, rethrown unchecked, so construction fails instead of producing a partial
        // list.
        for (int i = 0; i < valuesArray.length(); i++) {
            try {
                values.add(valuesArray.getString(i));
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public List<String> getValues() {
        // Returns the internal list itself, so changes a caller makes to it show up in this model.
        return values;
    }

    public String getDependentOnFieldId() {
        return dependentOnFieldId;
    }
}
