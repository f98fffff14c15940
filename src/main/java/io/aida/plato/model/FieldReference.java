/*
 * Holds a field name read from JSON, tells whether that name lies under the "additional_fields."
 * prefix, and splits off the key after the prefix.
 */
package io.aida.plato.model;

import io.aida.plato.util.json.JsonParser;

import org.json.JSONObject;

public class FieldReference extends JsonModel {

    private final String fieldName;

    public FieldReference(JSONObject jsonObject) {
        super(jsonObject.toString());
        fieldName = JsonParser.getString(jsonObject, "field_name");
    }

    public boolean isAdditional() {
        return fieldName.startsWith("additional_fields.");
    }

    /**
     * Call this only when isAdditional is true: "additional_fields.size" gives "size", while a
     * name shorter than 18 characters throws.
     */
    public String getAdditionalKey() {
        // strips the "additional_fields." prefix
        return fieldName.substring(18);
    }

    public String getFieldName() {
        return fieldName;
    }
}
