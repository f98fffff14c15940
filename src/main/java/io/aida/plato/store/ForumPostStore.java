/*
 * Stores the posts of one forum, whose forumId goes to the item repository base class with the
 * feature and organisation level. Saved JSON array text becomes a PostList.
 */
package io.aida.plato.store;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.PostList;
import io.aida.plato.repository.FeatureItemRepository;
import io.aida.plato.util.json.JsonParser;

public class ForumPostStore extends FeatureItemRepository {

    public ForumPostStore(Context context, String featureId, OrganisationLevel orgLevel, String forumId) {
        super(context, featureId, orgLevel, forumId);
    }

    @Override
    protected String getEntityName() {
        return "forum_posts";
    }

    public PostList fromJson(String content) {
        // A null string gives an empty PostList, so callers never get null back.
        if (content == null) {
            return new PostList();
        } else {
            return new PostList(JsonParser.parseArray(content));
        }
    }

    @Override
    public Object parseEntity(String json) {
        return fromJson(json);
    }
}
