package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.AppPreferences;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.store.UserBlogLikeRepository;

public class BlogRepository extends InteractionRepository {

    public BlogRepository(Context context, OrganisationLevel config, String endpoint) {
        super(context, config, endpoint, new UserBlogLikeRepository(context, config, AppPreferences.getAttendeeIdentity(context, config), endpoint));
    }

    @Override
    protected String getUpvotePath(String id) {
        return config.toJsonUrl(this.endpoint, String.format("blogs/%s/like", id));
    }

    @Override
    protected String getUnlikePath(String id) {
        return config.toJsonUrl(this.endpoint, String.format("blogs/%s/unUpVote", id));
    }

    @Override
    protected String getCommentPath(String id) {
        return config.toJsonUrl(this.endpoint, String.format("blogs/%s/comment", id));
    }

    @Override
    protected String getCommentsPath(String id) {
        return config.toJsonUrl(this.endpoint, String.format("blogs/%s/comments", id));
    }

    @Override
    protected String getLikesPath(String id) {
        return config.toJsonUrl(this.endpoint, String.format("blogs/%s/likes", id));
    }
}
