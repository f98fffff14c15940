/*
 * Describes one user field: its id, name, numeric data type, mandatory and visibility flags, min
 * and max config, extra options, and conditions on other fields. The data type code drives the
 * type checks. Dependencies let a caller decide whether this field applies. dependsOn tells
 * whether a given field is referenced, and dependenciesSatisfied checks the current values of the
 * referenced fields.
 */
package io.aida.plato.model;

import io.aida.plato.util.json.JsonParser;

import java.util.HashMap;

import org.json.JSONObject;

public class UserField extends JsonModel {

    private final String id;
    private final boolean mandatory;
    private final Boolean userEditable;
    private final int dataType;
    private final String name;
    private final boolean visible;
    private final FieldConfig config;
    private final NamedEntityList additionalOptions;
    private final ItemList4 dependencies;

    public UserField(JSONObject jsonObject) {
        super(jsonObject.toString());
        id = JsonParser.getString(jsonObject, "id");
        name = JsonParser.getString(jsonObject, "name");
        // The default of 0 matches none of the type checks below, which test codes 1, 2, 3, 5, 6,
        // 7 and 8.
        dataType = JsonParser.getInt(jsonObject, "data_type", 0);
        mandatory = JsonParser.getBoolean(jsonObject, "mandatory", false);
        // A missing user_editable or visible flag defaults to true, unlike mandatory, which
        // defaults to false.
        userEditable = JsonParser.getBoolean(jsonObject, "user_editable", true);
        additionalOptions = new NamedEntityList(JsonParser.getArray(jsonObject, "additional_user_field_options"));
        dependencies = new ItemList4(JsonParser.getArray(jsonObject, "dependencies"));
        config = new FieldConfig(JsonParser.getObject(jsonObject, "config", new JSONObject()));
        visible = JsonParser.getBoolean(jsonObject, "visible", true);
    }

    public boolean hasDependencies() {
        return !dependencies.isEmpty();
    }

    public boolean isVisible() {
        return visible;
    }

    public String getId() {
        return id;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public int getDataType() {
        return dataType;
    }

    public Boolean isUserEditable() {
        return userEditable;
    }

    public String getName() {
        return name;
    }

    public boolean isTextField() {
        return dataType==1;
    }

    public boolean isSelectField() {
        return dataType==2;
    }

    public boolean isCheckboxField() {
        return dataType==3;
    }

    public boolean isDateField() {
        return dataType==5;
    }

    public boolean isCountryField() {
        return dataType==6;
    }

    public boolean isTimeField() {
        return dataType==7;
    }

    public boolean isNumberField() {
        return dataType==8;
    }

    public int getConfigMin() {
        return config.getMin();
    }

    public int getConfigMax() {
        return config.getMax();
    }

    public NamedEntityList getAdditionalOptions() {
        return additionalOptions;
    }

    /**
     * True when any dependency names uf's id as the field it depends on.
     */
    public boolean dependsOn(UserField uf) {
        if(hasDependencies()) {
            for(DependentValue dv : dependencies) {
                if(dv.getDependentOnFieldId().equals(uf.getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Every dependency must hold: the value stored under the referenced field id must equal the
     * required value. Example: a dependency on f1 with value "yes" passes for {f1=yes}. It fails
     * for {f1=no}, or when f1 is absent, because equals(null) is false. A field with no
     * dependencies always gives true.
     */
    public boolean dependenciesSatisfied(HashMap<String, String> additionalFieldValues) {
        if(hasDependencies()) {
            for (DependentValue dv : dependencies) {
                if (!dv.getValue().equals(additionalFieldValues.get(dv.getDependentOnFieldId()))) {
                    return false;
                }
            }
        }
        return true;
    }
}
