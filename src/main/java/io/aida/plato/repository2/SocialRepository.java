/*
 * Serves the social media feed. BaseRepository loads published posts through buildUrl into a
 * SocialFeedStore. The other methods act as the signed-in user on single Instagram and Twitter
 * posts, or load the draft feed. Each action method fails through its callback without a request
 * when no user is signed in. Post URLs are built under the "social" path from a post's social id,
 * tag id and post id. Publishing posts to a publish action, and the approve methods send DELETE to
 * the post URL itself.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.InstagramPost;
import io.aida.plato.model.TimelinePosts;
import io.aida.plato.model.TwitterPost;
import io.aida.plato.model.User;
import io.aida.plato.data.base.BaseRepository;
import io.aida.plato.store.SocialFeedStore;
import io.aida.plato.util.JsonResponseHandler;
import io.aida.plato.util.RequestFactory;

/**
 * Social Media Feed Repository
 */

public class SocialRepository extends BaseRepository<TimelinePosts> {
    @Override
    protected String buildUrl(String sortNameFilter, String categoryFilter) {
        // The published URL is built from the endpoint, the social path, both filters and the app
        // version.
        User user = session.getCurrentUser();
        if(user != null && user.isAdmin()) {
            return config.publishedUrl(endpoint, getPath(), sortNameFilter, categoryFilter, getAppVersion());
        } else {
            return config.publishedUrl(endpoint, getPath(), sortNameFilter, categoryFilter, getAppVersion());
        }
    }

    public SocialRepository(Context context, String endpoint, OrganisationLevel configuration) {
        super(context, endpoint, configuration, new SocialFeedStore(context, endpoint, configuration));
    }

    /**
     * Sends DELETE to the post's own URL and reports only success or failure, with a null result
     * either way.
     */
    public void approveInstagramPost(final InstagramPost instagramPost, final ResultCallback<Void> callback) {
        User user = session.getCurrentUser();
        if(user == null) {
            callback.onResult(false, null);
            return;
        }

        // For social id s1, tag t2 and post p3, the path is
        // social/s1/instagram_tags/t2/instagram_posts/p3.
        String instagramPostUrl = String.format("%s/%s/instagram_tags/%s/instagram_posts/%s", getPath(), instagramPost.getSocialId(), instagramPost.getTagId(), instagramPost.getId());
        String url = config.toJsonUrl(endpoint, instagramPostUrl);
        // This request passes the context as given, whereas getPosts passes the application
        // context to RequestFactory.
        RequestFactory.of(context, config, user).delete(url).asString().withResponse().setCallback(new JsonResponseHandler(config) {
            @Override
            protected void onSuccess(final String response) {
                callback.onResult(true, null);
            }

            @Override
            protected void onError(final int statusCode, final String response) {
                callback.onResult(false, null);
            }
        });
    }

    /**
     * Follows the same flow as approveInstagramPost, but the path uses twitter_tags and tweets.
     */
    public void approveTweet(final TwitterPost tweet, final ResultCallback<Void> callback) {
        User user = session.getCurrentUser();
        if(user == null) {
            callback.onResult(false, null);
            return;
        }

        String tweetUrl = String.format("%s/%s/twitter_tags/%s/tweets/%s", getPath(), tweet.getSocialId(), tweet.getTagId(), tweet.getId());
        String url = config.toJsonUrl(endpoint, tweetUrl);
        RequestFactory.of(context, config, user).delete(url).asString().withResponse().setCallback(new JsonResponseHandler(config) {
            @Override
            protected void onSuccess(final String response) {
                callback.onResult(true, null);
            }

            @Override
            protected void onError(final int statusCode, final String response) {
                callback.onResult(false, null);
            }
        });
    }

    /**
     * Posts with no body to a publish action appended to the same post path used for approval.
     */
    public void publishInstagramPost(final InstagramPost instagramPost, final ResultCallback<Void> callback) {
        User user = session.getCurrentUser();
        if(user == null) {
            callback.onResult(false, null);
            return;
        }

        String instagramPostUrl = String.format("%s/%s/instagram_tags/%s/instagram_posts/%s/publish", getPath(), instagramPost.getSocialId(), instagramPost.getTagId(), instagramPost.getId());
        String url = config.toJsonUrl(endpoint, instagramPostUrl);
        com.koushikdutta.ion.builder.Builders.Any.B request = RequestFactory.of(context, config, user).post(url);

        request.asString().withResponse().setCallback(new JsonResponseHandler(config) {
            @Override
            protected void onSuccess(final String response) {
                callback.onResult(true, null);
            }

            @Override
            protected void onError(final int statusCode, final String response) {
                callback.onResult(false, null);
            }
        });
    }

    /**
     * The Twitter counterpart of publishInstagramPost, built from the tweet's social, tag and post
     * ids.
     */
    public void publishTweet(final TwitterPost tweet, final ResultCallback<Void> callback) {
        User user = session.getCurrentUser();
        if(user == null) {
            callback.onResult(false, null);
            return;
        }

        String tweetUrl = String.format("%s/%s/twitter_tags/%s/tweets/%s/publish", getPath(), tweet.getSocialId(), tweet.getTagId(), tweet.getId());
        String url = config.toJsonUrl(endpoint, tweetUrl);
        com.koushikdutta.ion.builder.Builders.Any.B request = RequestFactory.of(context, config, user).post(url);

        request.asString().withResponse().setCallback(new JsonResponseHandler(config) {
            @Override
            protected void onSuccess(final String response) {
                callback.onResult(true, null);
            }

            @Override
            protected void onError(final int statusCode, final String response) {
                callback.onResult(false, null);
            }
        });
    }

    /**
     * Loads the draft feed instead of the published one and parses the reply array straight into
     * TimelinePosts; no store call is made here.
     */
    public void getPosts(final ResultCallback<TimelinePosts> callback) {
        User user = session.getCurrentUser();
        if(user == null) {
            callback.onResult(false, null);
            return;
        }

        // Empty sort and category filters request the unfiltered drafts list.
        String url = getPostsUrl("","");
        com.koushikdutta.ion.builder.Builders.Any.B request = RequestFactory.of(context.getApplicationContext(), config, user).load(url);

        request.asString().withResponse().setCallback(new JsonResponseHandler(config) {
            @Override
            protected void onSuccess(final String response) {
                TimelinePosts posts = new TimelinePosts(io.aida.plato.util.json.JsonParser.parseArray(response));
                callback.onResult(true, posts);
            }

            @Override
            protected void onError(final int statusCode, final String response) {
                callback.onResult(false, null);
            }
        });
    }
    /**
     * Takes the same arguments as buildUrl but asks the configuration for the drafts URL instead
     * of the published one.
     */
    private String getPostsUrl(String sortNameFilter, String categoryFilter) {
        return config.draftsUrl(endpoint, getPath(), sortNameFilter, categoryFilter, getAppVersion());
    }


    @Override
    protected String getPath() {
        return "social";
    }
}
