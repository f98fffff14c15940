/*
 * Describes one user profile field from JSON: its name and whether it is mandatory, user-editable
 * and visible. A set of predicates compare the name exactly against fixed snake_case keys, and
 * getKey returns the same name, so the name doubles as the lookup key.
 */
package io.aida.plato.model;

import io.aida.plato.util.json.JsonParser;

import org.json.JSONObject;

public class ProfileField extends JsonModel {

    private final String id;
    private final String name;
    private final boolean mandatory;
    private final boolean userEditable;
    private final boolean visible;

    public ProfileField(JSONObject jObj) {
        super(jObj.toString());
        this.id = JsonParser.getString(jObj, "id");
        this.name = JsonParser.getString(jObj, "name");
        // Mandatory defaults to false, while editable and visible default to true when the keys
        // are missing.
        this.mandatory = JsonParser.getBoolean(jObj, "mandatory", false);
        this.userEditable = JsonParser.getBoolean(jObj, "user_editable", true);
        this.visible = JsonParser.getBoolean(jObj, "visible", true);
    }

    public boolean isUserEditable() {
        return userEditable;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    /**
     * Name comparisons are exact and case-sensitive and need a non-null name.
     */
    public boolean isImage() { return name.equals("image"); }

    public boolean isStatus() { return name.equals("status"); }

    public boolean isFirstName() {
        return name.equals("first_name");
    }

    public boolean isLastName() {
        return name.equals("last_name");
    }

    public boolean isPhone() { return name.equals("phone"); }

    public boolean isDesignation() {
        return name.equals("designation");
    }

    public boolean isCompany() {
        return name.equals("company");
    }

    public boolean isAbout() {
        return name.equals("about");
    }

    public boolean isLocationIds() {
        return name.equals("location_ids");
    }

    public boolean isHomeLocation() { return name.equals("home_location"); }

    public boolean isDateOfBirth() { return name.equals("date_of_birth"); }

    /**
     * Returns the raw name, e.g. "first_name" for the field that isFirstName matches.
     */
    public String getKey() {
        return name;
    }
}
