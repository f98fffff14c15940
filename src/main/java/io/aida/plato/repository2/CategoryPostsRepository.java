/*
 * Fetches the posts of one forum category. It builds on AbstractRepository with a ForumPostStore
 * scoped to the same category, returns "posts" as its path and adds the category to the request
 * URL.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.PostList;
import io.aida.plato.data.base.AbstractRepository;
import io.aida.plato.data.base.Fetchable;
import io.aida.plato.store.ForumPostStore;

public class CategoryPostsRepository extends AbstractRepository<PostList> implements Fetchable<PostList> {
    private final String category;

    public CategoryPostsRepository(Context context, String userId, OrganisationLevel config, String category) {
        super(context, userId, config, new ForumPostStore(context, userId, config, category));
        this.category = category;
    }

    @Override
    protected String getPath() {
        return "posts";
    }

    @Override
    protected String buildUrl(String path, String type) {
        // Appends the category with '&', so the base URL must already carry a query string. For
        // example, "...?a=1" becomes "...?a=1&category=news".
        return super.buildUrl(path, type) + "&category=" + category;
    }

}
