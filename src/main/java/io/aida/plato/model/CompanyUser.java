/*
 * Links a user to a company, read from JSON. The company id is its tracking key, so records for
 * the same company share a key.
 */
package io.aida.plato.model;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public class CompanyUser extends TrackedItem {

    private final String companyId;
    private final String userId;

    public CompanyUser(JSONObject data) {
        super(data.toString());

        companyId = JsonParser.getString(data, "company_id");
        userId = JsonParser.getString(data, "user_id");
    }

    public String getCompanyId() {
        return companyId;
    }

    @Override
    public String getKey() {
        return getCompanyId();
    }
}
