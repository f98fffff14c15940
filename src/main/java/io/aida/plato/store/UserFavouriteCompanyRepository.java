/*
 * Keeps per-user records in the organisation-prefixed "user_favourite_companies" table, without a
 * feature type. parseEntity passes each stored JSON object to existsItem, which builds a
 * CompanyUser. Because the override returns TrackedItem, CompanyUser must be assignable to it.
 */
package io.aida.plato.store;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.CompanyUser;
import io.aida.plato.model.TrackedItem;
import io.aida.plato.repository.UserItemRepository;
import io.aida.plato.util.json.JsonParser;

public class UserFavouriteCompanyRepository extends UserItemRepository {

    @Override
    protected String getEntityName() {
        return definition.prefixedId("user_favourite_companies");
    }

    @Override
    public TrackedItem parseEntity(String value) {
        return existsItem(value);
    }

    public UserFavouriteCompanyRepository(Context context, OrganisationLevel organisationLevel, String userId) {
        super(context, organisationLevel, userId);
    }

    public CompanyUser existsItem(String response) {
        // Null input returns null; only non-null text is parsed into a CompanyUser.
        if (response == null) {
            return null;
        }

        CompanyUser notification = new CompanyUser(JsonParser.parse(response));
        return notification;
    }

}
