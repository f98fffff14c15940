/*
 * Reads a value tied to another field, storing its own id, the id of the field it depends on, and
 * the value itself. Only the value and the dependency id have getters.
 */
package io.aida.plato.model;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public class DependentValue extends JsonModel {

    private final String id;
    private final String dependentOnFieldId;
    private final String value;

    public DependentValue(JSONObject data) {
        super(data.toString());

        id = JsonParser.getString(data,"id");
        dependentOnFieldId = JsonParser.getString(data,"dependent_on_field_id");
        value = JsonParser.getString(data,"value");
    }

    public String getValue() {
        return value;
    }

    public String getDependentOnFieldId() {
        return dependentOnFieldId;
    }
}
