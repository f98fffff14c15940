/*
 * Sends like and unlike requests for a labeled item on behalf of the signed-in user and reports
 * the outcome through a ResultCallback. Subclasses supply only the two request paths. Like and
 * unlike each fetch the current user, build the path from the item's label, attach the user's id
 * as a multipart parameter and hand the server's raw response body to the callback. Without a
 * signed-in user, no request is made and the callback gets a failure at once.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.data.base.ModelRepository;
import io.aida.plato.model.Bookmark;
import io.aida.plato.model.Labeled;
import io.aida.plato.model.User;
import io.aida.plato.repository.UserItemRepository;
import io.aida.plato.util.JsonResponseHandler;
import io.aida.plato.util.RequestFactory;

public abstract class AbstractActionRepository extends ModelRepository {

    private final Context context;
    private final OrganisationLevel session;
    private final UserItemRepository<Bookmark> cache;

    /**
     * Built from the same context and session, and asked for the current user at the start of
     * every like and unlike call rather than once here.
     */
    private final UserApiClient userProvider;

    public AbstractActionRepository(Context context, OrganisationLevel session, UserItemRepository<Bookmark> cache) {
        super(context, session, cache);

        this.context = context;

        this.session = session;

        this.cache = cache;

        this.userProvider = new UserApiClient(context, session);
    }

    /**
     * Receives the item's label as returned by getLabel, not an id, and the result is passed to
     * load unchanged.
     */
    protected abstract String getLikePath(String itemId);
    protected abstract String getUnlikePath(String itemId);

    public void like(final Labeled labeled, final ResultCallback<String> callback) {

        User user = userProvider.getCurrentUser();

        // Failure is reported synchronously with a null result, before any request is built.
        if (user == null) {
            callback.onResult(false, null);

            return;
        }

        String path = getLikePath(labeled.getLabel());

        // The user's id travels as the multipart field user, and the response is read back as a
        // plain string.
        com.koushikdutta.ion.builder.Builders.Any.M builder = (com.koushikdutta.ion.builder.Builders.Any.M) RequestFactory.of(context.getApplicationContext(), session, user)
                .load(path)
                .setMultipartParameter("user", user.getId());

        // An error response yields false and null, while success yields true with the unparsed
        // body, so callers parse it themselves.
        builder.asString().withResponse().setCallback(new JsonResponseHandler(session) {
            @Override
            protected void onError(int statusCode, String responseError) {
                callback.onResult(false, null);
            }

            @Override
            protected void onSuccess(final String responseBody) {

                callback.onResult(true, responseBody);
            }
        });
    }


    /**
     * Mirrors like step for step; only the path obtained from getUnlikePath differs.
     */
    public void unlike(final Labeled labeled, final ResultCallback<String> callback) {

        User user = userProvider.getCurrentUser();

        if (user == null) {
            callback.onResult(false, null);

            return;
        }

        String path = getUnlikePath(labeled.getLabel());

        com.koushikdutta.ion.builder.Builders.Any.M builder = (com.koushikdutta.ion.builder.Builders.Any.M) RequestFactory.of(context.getApplicationContext(), session, user)
                .load(path)
                .setMultipartParameter("user", user.getId());

        builder.asString().withResponse().setCallback(new JsonResponseHandler(session) {
            @Override
            protected void onError(int statusCode, String responseError) {
                callback.onResult(false, null);
            }

            @Override
            protected void onSuccess(final String responseBody) {

                callback.onResult(true, responseBody);
            }
        });
    }
}
