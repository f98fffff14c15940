/*
 * Supplies notification reaction URLs to the base UserRepository. Each override maps an id to a
 * path under notifications/{id}: like, unlike, comment, comments and likes. They are built with
 * toJsonUrlForId and are not scoped by an endpoint. For example, s = "7" gives
 * notifications/7/like from buildProfileUrl.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.AppPreferences;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.store.UserNotificationLikeRepository;

public class NotificationReactionsService extends UserRepository {


    public NotificationReactionsService(Context context, OrganisationLevel level) {
        super(context, level, new UserNotificationLikeRepository(context,level,AppPreferences.getAttendeeIdentity(context, level)));
    }

    @Override
    protected String buildProfileUrl(String s) {
        return config.toJsonUrlForId(String.format("notifications/%s/like", s));
    }

    @Override
    protected String buildNotesUrl(String s) {
        return config.toJsonUrlForId(String.format("notifications/%s/unlike", s));
    }

    @Override
    protected String buildTextUrl(String s) {
        return config.toJsonUrlForId(String.format("notifications/%s/comment", s));
    }

    @Override
    protected String buildLookupUrl(String s) {
        return config.toJsonUrlForId(String.format("notifications/%s/comments", s));
    }

    @Override
    protected String buildSearchUrl(String s) {
        return config.toJsonUrlForId(String.format("notifications/%s/likes", s));
    }
}
