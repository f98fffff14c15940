/*
 * Feed repository for posts, backed by PostStore, with calls to create, edit and delete a post
 * against the scope's posts path. Each call gets the current user from its UserApiClient and fails
 * at once when there is none. Create and edit also refuse posts that would have no content. Delete
 * also records the removed id in DeletedPostStore once the server confirms.
 */
package io.aida.plato.repository2;

import android.content.Context;

import com.koushikdutta.ion.builder.Builders;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.Post;
import io.aida.plato.model.PostList;
import io.aida.plato.model.StringList;
import io.aida.plato.model.User;
import io.aida.plato.data.base.BaseRepository;
import io.aida.plato.store.DeletedPostStore;
import io.aida.plato.store.PostStore;
import io.aida.plato.util.JsonResponseHandler;
import io.aida.plato.util.RequestFactory;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.json.JsonParser;

import java.io.File;

public class PostsService extends BaseRepository<PostList> {

    private final UserApiClient session;

    public PostsService(Context context, String scope, OrganisationLevel platform) {
        super(context, scope, platform, new PostStore(context, scope, platform));
        session = new UserApiClient(context, platform);
    }

    public  void createPost(String title, String text, File image, final String videoUrl, String category, boolean postToFb, String identity, final ResultCallback<Post> callback)
    {
        final User activeUser = session.getCurrentUser();
        final    boolean isVideoEmpty = StringUtils.isEmpty(videoUrl);
        boolean isTextEmpty = text == null || text.trim().isEmpty();
        boolean isImageEmpty = image == null || !image.exists();
        // A post needs at least one of non-blank text, an image file that exists, or a non-empty
        // video URL. For example, a blank text with a null image and a null video URL fails here
        // without a request.
        if(activeUser == null || (isImageEmpty && isTextEmpty && isVideoEmpty)){
            callback.onResult(false, null);
        }
        else
        {
            final String url = config.toJsonUrl(this.endpoint, "posts");
            // All fields go as multipart parts; text and title are trimmed before sending.
            final Builders.Any.B request = (Builders.Any.B)RequestFactory.of(context.getApplicationContext(), config, activeUser).load(url)
                    .setMultipartParameter("post_to_fb", String.valueOf(postToFb))
                    .setMultipartParameter("text", text.trim())
                    .setMultipartParameter("video_url", videoUrl)
                    .setMultipartParameter("title", title.trim());


            // Category and identity are added only when present, so the server receives no empty
            // fields for them.
            if(StringUtils.isNotEmpty(category)){
                request.setMultipartParameter("category", category);
            }

            if(identity != null){
                request.setMultipartParameter("identity", identity);
            }
            if(image!=null){
                // The image part is always labelled image/png.
                request.setMultipartFile("image", "image/png", image);
            }
            request.asString().withResponse().setCallback(new JsonResponseHandler(config)
            {
                @Override
                protected void onError(int statusCode, String message)
                {
                    callback.onResult(false, null);

                }
                @Override
                protected void onSuccess(final String json)
                {
                    // On success the callback gets null rather than a parsed post, so callers must
                    // reload the feed to see it.
                    callback.onResult(true,null);
                }
            });
        }
    }

    public void updatePost(final String text, final Post post, final ResultCallback<Post> callback)
    {
        final User activeUser = session.getCurrentUser();
        boolean isTextEmpty = text == null || text.trim().isEmpty();
        // Blank text is accepted only when the existing post has an image URL, so an image post
        // can lose its caption but a text-only post cannot become empty.
        if(activeUser == null || (StringUtils.isEmpty(post.getImageUrl()) && isTextEmpty)){
            callback.onResult(false, null);
        }
        else
        {
            final String url = config.toJsonUrl(this.endpoint, "posts/"+post.getId());
            // The edit is a PUT to posts/{id} with the trimmed text as a form parameter.
            final Builders.Any.U request = (Builders.Any.U)RequestFactory.of(context.getApplicationContext(), config, activeUser).put(url).setBodyParameter("text", text.trim());
            request.asString().withResponse().setCallback(new JsonResponseHandler(config)
            {
                @Override
                protected void onError(int statusCode, String message)
                {
                    callback.onResult(false, null);
                }
                @Override
                protected void onSuccess(final String json)
                {
                    // Here the response is parsed into the updated Post for the caller.
                    callback.onResult(true,  new Post(JsonParser.parse(json)));
                }
            });
        }
    }

    public  void deletePost(final Post item, final ResultCallback<Post> callback) {

        final User activeUser = session.getCurrentUser();
        if(activeUser == null){
            callback.onResult(false, null);
        }
        else
        {
            final String url = config.toJsonUrl(this.endpoint, "posts/"+item.getId());
            final Builders.Any.B request = RequestFactory.of(context.getApplicationContext(), config, activeUser).delete(url);
            request.asString().withResponse().setCallback(new JsonResponseHandler(config)
            {
                @Override
                protected void onError(int statusCode, String message)
                {
                    callback.onResult(false, null);
                }
                @Override
                protected void onSuccess(final String json)
                {
                    // The stored list of deleted ids is read, extended with this id and written
                    // back whole, so the deletion is kept locally after the server confirms it.
                    DeletedPostStore deletedPostStore = new DeletedPostStore(context, endpoint, config);
                    final StringList deletedPosts = (StringList)deletedPostStore.find();
                    deletedPosts.add(item.getId());
                    deletedPostStore.saveValue(deletedPosts.toJsonArray().toString());
                    callback.onResult(true, null);
                }
            });
        }
    }

    @Override
    protected String getPath() {
        return "posts";
    }
}
