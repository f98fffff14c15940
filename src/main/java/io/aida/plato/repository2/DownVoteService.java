/*
 * Scoped repository for post down-votes. It supplies the URLs for casting and withdrawing a
 * down-vote on a post inside the scope, and keeps its own context and level to build them.
 * buildPath returns null for every id.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.AppPreferences;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.store.UserPostDownvoteRepository;

public class DownVoteService extends ScopedRepository {

    private final Context context;
    private final OrganisationLevel platform;

    public DownVoteService(Context context, OrganisationLevel platform, String scope) {
        super(context, platform, scope, new UserPostDownvoteRepository(context, platform, AppPreferences.getAttendeeIdentity(context, platform),  scope));
        this.context = context;
        this.platform = platform;
    }


    @Override
    protected String getLikePath(String id) {
        // Built against the scope; for example id "42" gives posts/42/down_vote.
        return platform.toJsonUrl(this.scope, String.format("posts/%s/down_vote", id));
    }

    @Override
    protected String getUnlikePath(String id) {
        // The withdraw path is the matching un_down_vote action on the same post.
        return platform.toJsonUrl(this.scope, String.format("posts/%s/un_down_vote", id));
    }

    @Override
    public String buildPath(String id) {
        return null;
    }
}
