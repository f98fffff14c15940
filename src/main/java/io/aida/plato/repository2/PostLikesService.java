/*
 * Builds post reaction URLs inside the scope for the base LikeRepository: like, unlike, comment,
 * comments, likes and the post itself. For example, id "3" gives posts/3/like from
 * buildProfileUrl. The base class decides when each URL is used.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.AppPreferences;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.store.UserPostLikeRepository;

public class PostLikesService extends LikeRepository  {

    public PostLikesService(Context context,OrganisationLevel level, String scope) {
        super(context, level, scope, new UserPostLikeRepository(context,level,AppPreferences.getAttendeeIdentity(context, level), scope));
    }

    @Override
    protected String buildProfileUrl(final String id) {
        return config.toJsonUrl(this.scope, String.format("posts/%s/like", id));
    }

    @Override
    protected String buildNotesUrl(final String id) {
        return config.toJsonUrl(this.scope, String.format("posts/%s/unlike", id));
    }

    @Override
    protected String buildTextUrl(final String id) {
        return config.toJsonUrl(this.scope, String.format("posts/%s/comment", id));
    }

    @Override
    protected String buildLookupUrl(final String id) {
        return config.toJsonUrl(this.scope, String.format("posts/%s/comments", id));
    }

    @Override
    protected String buildSearchUrl(final String id) {
        // Unlike the other overrides, this uses toJsonUrlForId, so the likes list is resolved by
        // id on the level rather than under the scope.
        return config.toJsonUrlForId(String.format("posts/%s/likes", id));
    }


    @Override
    protected String buildDefaultUrl(final String id) {
        return config.toJsonUrl(this.scope, String.format("posts/%s", id));
    }

}
