/*
 * Item repository for marking presentations finished, kept in a store per attendee and endpoint.
 * buildPath turns a presentation id into its finish path, so "4" becomes /presentations/4/finish
 * under this endpoint.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.AppPreferences;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.ItemSubscription;
import io.aida.plato.data.base.ItemRepository;
import io.aida.plato.store.UserPresentationCompletionRepository;

public class PresentationFinishService extends ItemRepository<ItemSubscription>{

    public PresentationFinishService(Context context, String endpoint, OrganisationLevel level) {
        super(context, endpoint, level,new UserPresentationCompletionRepository(context,level, AppPreferences.getAttendeeIdentity(context, level), endpoint));
    }

    @Override
    public String buildPath(final String presentationId) {
        return this.config.toJsonUrl(this.endpoint, String.format("/presentations/%s/finish", presentationId));
    }

}
