/*
 * Scoped repository for post up-votes. It supplies the URLs for casting and withdrawing an up-vote
 * on a post inside the scope, and keeps its own context and level to build them. buildPath returns
 * null for every id.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.AppPreferences;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.store.UserPostUpvoteRepository;

public class UpVoteService extends ScopedRepository {

    private final Context context;
    private final OrganisationLevel platform;

    public UpVoteService(Context context, OrganisationLevel platform, String scope) {
        super(context, platform, scope, new UserPostUpvoteRepository(context,platform, AppPreferences.getAttendeeIdentity(context, platform), scope));
        this.context = context;
        this.platform = platform;
    }

    @Override
    protected String getLikePath(final String id) {
        // Built against the scope; for example id "42" gives posts/42/up_vote.
        return platform.toJsonUrl(this.scope, String.format("posts/%s/up_vote", id));
    }

    @Override
    protected String getUnlikePath(final String id) {
        // The withdraw path is the matching un_up_vote action on the same post.
        return platform.toJsonUrl(this.scope, String.format("posts/%s/un_up_vote", id));
    }


    @Override
    public String buildPath(String id) {
        return null;
    }
}
