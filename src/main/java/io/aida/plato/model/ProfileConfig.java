/*
 * Lists which profile fields the user must fill in, one flag each for phone, last name, company,
 * about, status, date of birth and designation. Every flag is read from a key ending in _mandatory
 * with false passed as the default.
 */
package io.aida.plato.model;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public class ProfileConfig extends JsonModel {

    private final boolean phoneMandatory;
    private final boolean lastNameMandatory;
    private final boolean companyMandatory;
    private final boolean aboutMandatory;
    private final boolean statusMandatory;
    private final boolean dateOfBirthMandatory;
    private final boolean designationMandatory;

    public ProfileConfig(JSONObject json) {
        super(json.toString());
        // Adding another mandatory field takes a new final field, a line here with its key, and a
        // matching getter.
        phoneMandatory = JsonParser.getBoolean(json, "phone_mandatory", false);
        lastNameMandatory = JsonParser.getBoolean(json, "last_name_mandatory", false);
        companyMandatory = JsonParser.getBoolean(json, "company_mandatory", false);
        aboutMandatory = JsonParser.getBoolean(json, "about_mandatory", false);
        statusMandatory = JsonParser.getBoolean(json, "status_mandatory", false);
        dateOfBirthMandatory = JsonParser.getBoolean(json, "date_of_birth_mandatory", false);
        designationMandatory = JsonParser.getBoolean(json, "designation_mandatory", false);
    }

    public boolean isPhoneMandatory() {
        return phoneMandatory;
    }

    public boolean isLastNameMandatory() {
        return lastNameMandatory;
    }

    public boolean isCompanyMandatory() {
        return companyMandatory;
    }

    public boolean isAboutMandatory() {
        return aboutMandatory;
    }

    public boolean isStatusMandatory() {
        return statusMandatory;
    }

    public boolean isDateOfBirthMandatory() {
        return dateOfBirthMandatory;
    }

    public boolean isDesignationMandatory() {
        return designationMandatory;
    }
}
