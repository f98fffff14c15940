/*
 * Posts and deletes the signed-in user's blog entries over HTTP and reports each outcome through a
 * ResultCallback; after a delete it also records the id locally. List loading comes from
 * BaseRepository, using the "blogs" path and a BlogStore cache. Both calls stop early with a
 * failure result when no user is signed in.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.Post;
import io.aida.plato.model.Story;
import io.aida.plato.model.StoryList;
import io.aida.plato.model.StringList;
import io.aida.plato.model.User;
import io.aida.plato.data.base.BaseRepository;
import io.aida.plato.store.BlogStore;
import io.aida.plato.store.DeletedPostStore;
import io.aida.plato.util.JsonResponseHandler;
import io.aida.plato.util.RequestFactory;

import java.io.File;

public class BlogRepository2 extends BaseRepository<StoryList> {
    private final UserApiClient userClient;

    public BlogRepository2(final Context c, final String scope, final OrganisationLevel config) {
        super(c, scope, config, new BlogStore(c, scope, config));
        userClient = new UserApiClient(c, config);
    }

    /**
     * Rejects the post when no user is signed in, or when the cover is missing (null or not on
     * disk) and the title is also blank; a post with only a title or only a cover goes through.
     */
    public void postBlog(String title, String content, File cover, ResultCallback<Post> callback) {
        User user = userClient.getCurrentUser();
        boolean invalidCover = cover == null || !cover.exists();
        boolean invalidTitle = title == null || title.trim().isEmpty();
        if ((user == null) || (invalidCover && invalidTitle)) {
            callback.onResult(false, null);
            return;
        }
        // Sends the title and content, both trimmed, as multipart fields to blogs/user_blog.
        com.koushikdutta.ion.builder.Builders.Any.M builder = RequestFactory.of(context.getApplicationContext(), config, user)
                .load(config.toJsonUrl(endpoint, "blogs/user_blog"))
                .setMultipartParameter("title", title.trim()).setMultipartParameter("content", content.trim());
        if(cover != null) {
            builder.setMultipartFile("cover1", "image/png", cover);
        }
        // On success the callback gets true and no Post object, so callers must reload to see the
        // new entry.
        builder.asString().withResponse().setCallback(new JsonResponseHandler(config) {
            @Override
            protected void onError(int errorCode, String response) {
                callback.onResult(false, null);
            }

            @Override
            protected void onSuccess(String response) {
                callback.onResult(true, null);
            }
        });
    }

    public void removeBlog(Story story, ResultCallback<Story> callback) {
        User user = userClient.getCurrentUser();
        if (user == null) {
            callback.onResult(false, null);
            return;
        }
        RequestFactory.of(context.getApplicationContext(), config, user)
                .delete(config.toJsonUrl(endpoint, "blogs/" + story.getIdentity()))
                .asString().withResponse()
                .setCallback(new JsonResponseHandler(config) {
                    @Override
                    protected void onError(int errorCode, String response) {
                        callback.onResult(false, null);
                    }

                    @Override
                    protected void onSuccess(String response) {
                        // Once the server confirms the deletion, the story id is added to the
                        // locally saved deleted-post list, and the whole list is written back as a
                        // JSON array string.
                        DeletedPostStore store = new DeletedPostStore(context, endpoint, config);
                        StringList deletedPostIds = (StringList) store.find();
                        deletedPostIds.add(story.getIdentity());
                        store.saveValue((deletedPostIds.toJsonArray().toString()));
                        callback.onResult(true, null);
                    }
                });
    }

    @Override
    protected String getPath() {
        return "blogs";
    }
}
