/*
 * Tracks which documents of a feature the current attendee has viewed, with the attendee identity
 * taken from AppPreferences.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.AppPreferences;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.store.UserDocumentViewRepository;

public class UserDocumentStore extends UserDocumentViewRepository {
    public UserDocumentStore(Context context, String featureId, OrganisationLevel level) {
        super(context, level, AppPreferences.getAttendeeIdentity(context, level), featureId);
    }
}
