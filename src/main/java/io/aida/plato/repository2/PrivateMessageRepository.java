/*
 * Points the user-content URL hooks of UserRepository at private-message endpoints. Comment
 * posting, comment listing and likes are addressed under private_messages/<id>. Profile and notes
 * URLs throw a RuntimeException instead. The like store passed to the parent is keyed by the
 * attendee identity read from AppPreferences.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.AppPreferences;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.store.UserPrivateMessagesLikeRepository;

/**
 * Private Message Comments Repository
 */

public class PrivateMessageRepository extends UserRepository {
    public PrivateMessageRepository(Context context, OrganisationLevel configuration) {
        super(context, configuration, new UserPrivateMessagesLikeRepository(context, configuration, "", AppPreferences.getAttendeeIdentity(context, configuration)));
    }

    @Override
    protected String buildProfileUrl(final String id) {
        // Any code path that asks for a profile URL fails here at runtime, so only the text,
        // lookup and search URLs can be used with private messages.
        throw new RuntimeException("Not valid for private message");
    }

    @Override
    protected String buildNotesUrl(final String id) {
        throw new RuntimeException("Not valid for private message");
    }

    @Override
    protected String buildTextUrl(final String id) {
        return config.toJsonUrlForId(String.format("private_messages/%s/comment", id));
    }

    @Override
    protected String buildLookupUrl(final String id) {
        return config.toJsonUrlForId(String.format("private_messages/%s/comments", id));
    }

    @Override
    protected String buildSearchUrl(final String id) {
        // The search hook is pointed at the likes list, so id 12 gives private_messages/12/likes.
        return config.toJsonUrlForId(String.format("private_messages/%s/likes", id));
    }
}
