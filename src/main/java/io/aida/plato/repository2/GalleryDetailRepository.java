/*
 * List repository for gallery item views. It is backed by a UserGalleryItemViewRepository keyed by
 * the attendee identity and the user id, and buildPath maps a gallery id to that gallery's view
 * endpoint.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.AppPreferences;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.UserItemEntry;
import io.aida.plato.model.GalleryItemViews;
import io.aida.plato.data.base.ListRepository;
import io.aida.plato.store.UserGalleryItemViewRepository;

public class GalleryDetailRepository extends ListRepository<UserItemEntry, GalleryItemViews> {
    public GalleryDetailRepository(Context context, String userId, OrganisationLevel config) {
        super(context, userId, config, new UserGalleryItemViewRepository(context, config, AppPreferences.getAttendeeIdentity(context, config), userId), true, false);
    }

    @Override
    public String buildPath(String galleryId) {
        // For gallery id "42" this passes "galleries/42/view" to toJsonUrl together with the
        // inherited endpoint.
        return config.toJsonUrl(endpoint, String.format("galleries/%s/view", galleryId));
    }
}
