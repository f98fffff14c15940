/*
 * Base for repositories that post and fetch user-related data, with every URL decided by
 * subclasses through the build methods. The two submit methods and postUserText need a signed-in
 * user and send its id as a multipart "user" field. The three fetch methods load with whatever
 * current user the session returns, which may be null. Every request reports success with a parsed
 * or raw response and failure with null.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.Avatarable;
import io.aida.plato.model.CommentList;
import io.aida.plato.model.LikeRecord;
import io.aida.plato.model.User;
import io.aida.plato.model.UserList;
import io.aida.plato.data.base.ModelRepository;
import io.aida.plato.repository.UserItemRepository;
import io.aida.plato.util.JsonResponseHandler;
import io.aida.plato.util.RequestFactory;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.json.JsonParser;

public abstract class UserRepository extends ModelRepository<LikeRecord> {

    public UserRepository(Context context, OrganisationLevel config, UserItemRepository<LikeRecord> userImageStore) {
        super(context, config, userImageStore);
    }

    @Override
    public String buildPath(String path) {
        return buildProfileUrl(path);
    }

    protected String buildDefaultUrl(String path) {
        // This throws unless a subclass overrides it; fetchUserStatus relies on it, so that call
        // fails in subclasses that do not.
        throw new IllegalArgumentException();
    }

    public void submitUserUpdate(Avatarable instance, final ResultCallback<String> callback) {
        User user = session.getCurrentUser();
        if (user == null) {
            callback.onResult(false, null);
            return;
        }
        // submitUserUpdate and submitUserChange differ only in URL, profile here and notes below,
        // and both are keyed by the instance identity.
        String url = buildProfileUrl(instance.getIdentity());
        // Only the signed-in user's id goes in as the user field; nothing else from the instance
        // beyond its identity reaches the request.
        com.koushikdutta.ion.builder.Builders.Any.M request = (com.koushikdutta.ion.builder.Builders.Any.M) RequestFactory.of(context.getApplicationContext(), config, user).load(url)
                .setMultipartParameter("user", user.getId());

        request.asString().withResponse()
                .setCallback(new JsonResponseHandler(config) {
                    @Override
                    protected void onSuccess(String response) {
                        callback.onResult(true, response);
                    }

                    @Override
                    protected void onError(int status, String response) {
                        callback.onResult(false, null);
                    }
                });

    }

    public void submitUserChange(Avatarable instance, final ResultCallback<String> callback) {
        User user = session.getCurrentUser();
        if (user == null) {
            callback.onResult(false, null);
            return;
        }
        // Same request as submitUserUpdate, but sent to the notes URL.
        String url = buildNotesUrl(instance.getIdentity());
        com.koushikdutta.ion.builder.Builders.Any.M request = (com.koushikdutta.ion.builder.Builders.Any.M) RequestFactory.of(context.getApplicationContext(), config, user).load(url)
                .setMultipartParameter("user", user.getId());

        request.asString().withResponse()
                .setCallback(new JsonResponseHandler(config) {
                    @Override
                    protected void onSuccess(String response) {
                        callback.onResult(true, response);
                    }

                    @Override
                    protected void onError(int status, String response) {
                        callback.onResult(false, null);
                    }
                });

    }

    public void postUserText(String objectId, String text, final ResultCallback<String> callback) {
        User user = session.getCurrentUser();
        if (user == null) {
            callback.onResult(false, null);
            return;
        }
        // Empty text is rejected before any request and reported as an ordinary failure with null.
        if (StringUtils.isEmpty(text)) {
            callback.onResult(false, null);
            return;
        }
        String url = buildTextUrl(objectId);
        // Sends the user id and the text as multipart fields to the subclass's text URL.
        com.koushikdutta.ion.builder.Builders.Any.M request = (com.koushikdutta.ion.builder.Builders.Any.M) RequestFactory.of(context.getApplicationContext(), config, user).load(url)
                .setMultipartParameter("user", user.getId())
                .setMultipartParameter("text", text);

        request.asString().withResponse()
                .setCallback(new JsonResponseHandler(config) {
                    @Override
                    protected void onSuccess(String response) {
                        callback.onResult(true, response);
                    }

                    @Override
                    protected void onError(int status, String response) {
                        callback.onResult(false, null);
                    }
                });
    }

    /**
     * Each builder maps a target object id to the URL of one operation; the request methods in
     * this class call them to get their URLs.
     */
    protected abstract String buildTextUrl(String objectId);

    protected abstract String buildNotesUrl(String objectId);

    protected abstract String buildProfileUrl(String objectId);

    protected abstract String buildLookupUrl(String objectId);

    protected abstract String buildSearchUrl(String objectId);

    public void fetchUserRecord(String objectId, final ResultCallback<CommentList> callback) {
        // The user is not checked here; the request is built with whatever the session returns.
        User user = session.getCurrentUser();
        String url = buildLookupUrl(objectId);
        RequestFactory.of(context.getApplicationContext(), config, user).load(url).asString().withResponse().setCallback(new JsonResponseHandler(config) {
            @Override
            protected void onSuccess(String response) {
                // The response must be a JSON array, which is wrapped as a CommentList.
                callback.onResult(true, new CommentList(JsonParser.parseArray(response)));
            }

            @Override
            protected void onError(int status, String response) {
                callback.onResult(false, null);
            }
        });
    }

    public void fetchUserDetails(String objectId, final ResultCallback<UserList> callback) {
        User user = session.getCurrentUser();
        String url = buildSearchUrl(objectId);
        RequestFactory.of(context.getApplicationContext(), config, user).load(url).asString().withResponse().setCallback(new JsonResponseHandler(config) {
            @Override
            protected void onSuccess(String response) {
                // Search results arrive as a JSON array, which is wrapped in a UserList.
                callback.onResult(true, new UserList(JsonParser.parseArray(response)));
            }

            @Override
            protected void onError(int status, String response) {
                callback.onResult(false, null);
            }
        });
    }

    public void fetchUserStatus(String objectId, final ResultCallback<String> callback) {
        User user = session.getCurrentUser();
        String url = buildDefaultUrl(objectId);
        RequestFactory.of(context.getApplicationContext(), config, user).load(url).asString().withResponse().setCallback(new JsonResponseHandler(config) {
            @Override
            protected void onSuccess(String response) {
                // The raw body is passed on without parsing.
                callback.onResult(true, response);
            }

            @Override
            protected void onError(int status, String response) {
                callback.onResult(false, null);
            }
        });
    }
}
