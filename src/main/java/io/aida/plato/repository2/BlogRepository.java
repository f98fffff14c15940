/*
 * Supplies the blog URLs that LikeRepository uses, with per-attendee like state kept in a
 * UserBlogLikeRepository. Each builder formats the blog id into a sub-path under this scope; for
 * example, id 7 gives blogs/7/like for the profile URL and blogs/7/comments for the lookup URL.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.AppPreferences;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.store.UserBlogLikeRepository;

public class BlogRepository extends LikeRepository {

    public BlogRepository(Context context, OrganisationLevel config, String endpoint) {
        super(context, config, endpoint, new UserBlogLikeRepository(context, config, AppPreferences.getAttendeeIdentity(context, config), endpoint));
    }

    @Override
    protected String buildProfileUrl(String id) {
        return config.toJsonUrl(this.scope, String.format("blogs/%s/like", id));
    }

    @Override
    protected String buildNotesUrl(String id) {
        // Uses the unUpVote sub-path under the same blog id.
        return config.toJsonUrl(this.scope, String.format("blogs/%s/unUpVote", id));
    }

    @Override
    protected String buildTextUrl(String id) {
        return config.toJsonUrl(this.scope, String.format("blogs/%s/comment", id));
    }

    @Override
    protected String buildLookupUrl(String id) {
        return config.toJsonUrl(this.scope, String.format("blogs/%s/comments", id));
    }

    @Override
    protected String buildSearchUrl(String id) {
        // Targets the plural likes path, distinct from the single like path above.
        return config.toJsonUrl(this.scope, String.format("blogs/%s/likes", id));
    }
}
