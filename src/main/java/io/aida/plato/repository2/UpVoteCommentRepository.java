package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.AppPreferences;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.store.UserCommentUpvoteRepository;

/**
 * Maps the scoped like/unlike toggle onto comment up-votes: like sends comments/{id}/up_vote and
 * unlike sends comments/{id}/un_up_vote under the scope. The user's up-vote state is kept in a
 * per-attendee store.
 */
public class UpVoteCommentRepository extends ScopedRepository {
    /**
     * Copies of the constructor arguments, used here to build the vote URLs.
     */
    private final Context context;
    private final OrganisationLevel config;

    public UpVoteCommentRepository(Context c, OrganisationLevel config, String scope) {
        super(c, config, scope, new UserCommentUpvoteRepository(c, config, AppPreferences.getAttendeeIdentity(c, config), scope));
        this.context = c;
        this.config = config;
    }

    @Override
    protected String getLikePath(String id) {
        return config.toJsonUrl(scope, String.format("comments/%s/up_vote", id));
    }

    @Override
    protected String getUnlikePath(String id) {
        return config.toJsonUrl(scope, String.format("comments/%s/un_up_vote", id));
    }

    @Override
    public String buildPath(String id) {
        return null;
    }
}
