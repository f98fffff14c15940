/*
 * Builds presentation reaction URLs inside the scope for the base LikeRepository: like, withdraw
 * the vote, comment, comments, likes and the presentation itself. For example, id "8" gives
 * presentations/8/like. Every override here is resolved against the scope with toJsonUrl.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.AppPreferences;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.store.UserPresentationLikeRepository;

public class PresentationLikesService extends LikeRepository  {


    public PresentationLikesService(Context context,OrganisationLevel level, String scope) {
        super(context, level, scope,new UserPresentationLikeRepository(context,level,AppPreferences.getAttendeeIdentity(context, level), scope));
    }

    @Override
    protected String buildProfileUrl(final String id) {
        return config.toJsonUrl(this.scope, String.format("presentations/%s/like", id));
    }

    @Override
    protected String buildNotesUrl(final String id) {
        // The withdraw action on this resource is named unUpVote, not unlike.
        return config.toJsonUrl(this.scope, String.format("presentations/%s/unUpVote", id));
    }

    @Override
    protected String buildTextUrl(final String id) {
        return config.toJsonUrl(this.scope, String.format("presentations/%s/comment", id));
    }

    @Override
    protected String buildLookupUrl(final String id) {
        return config.toJsonUrl(this.scope, String.format("presentations/%s/comments", id));
    }

    @Override
    protected String buildSearchUrl(final String id) {
        return config.toJsonUrl(this.scope, String.format("presentations/%s/likes", id));
    }


    @Override
    protected String buildDefaultUrl(final String id) {
        return config.toJsonUrl(this.scope, String.format("presentations/%s", id));
    }

}
