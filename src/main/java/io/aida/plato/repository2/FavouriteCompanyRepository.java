/*
 * Maps the user's favourite companies to their request paths for ModelRepository, storing them per
 * attendee in a UserFavouriteCompanyRepository.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.AppPreferences;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.data.base.ModelRepository;
import io.aida.plato.model.CompanyUser;
import io.aida.plato.store.UserFavouriteCompanyRepository;

public class FavouriteCompanyRepository extends ModelRepository<CompanyUser> {

    public FavouriteCompanyRepository(Context context, OrganisationLevel config) {
        super(context, config, new UserFavouriteCompanyRepository(context, config, AppPreferences.getAttendeeIdentity(context, config)));
    }

    @Override
    public String buildPath(String id) {
        // The collection path ignores the id, and an empty endpoint is passed to toJsonUrl.
        return config.toJsonUrl("", "/user_favourite_companies");
    }

    @Override
    public String buildItemUrl(String id) {
        // Single items add the id to the collection path; for example, id 3 gives
        // /user_favourite_companies/3.
        return config.toJsonUrl("", String.format("/user_favourite_companies/%s", id));
    }
}
