/*
 * Calls the badge endpoints directly rather than through a store: fetchBadges loads the badge
 * list, and assignBadge posts a badge with a reason to another user. Both look up the current user
 * to build the request, send it asynchronously and report through a ResultCallback. An error
 * response gives false with null; success gives a model parsed from the body.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.Tile;
import io.aida.plato.model.TileList;
import io.aida.plato.model.User;
import io.aida.plato.util.json.JsonParser;
import io.aida.plato.util.JsonResponseHandler;
import io.aida.plato.util.RequestFactory;

public class BadgeRepository {

    private final Context context;
    private final OrganisationLevel session;

    private final UserApiClient userProvider;

    public BadgeRepository(Context context, OrganisationLevel session) {
        this.context = context;

        this.session = session;

        this.userProvider = new UserApiClient(context, session);
    }

    public void fetchBadges(final ResultCallback<TileList> callback) {
        User currentUser = userProvider.getCurrentUser();

        // The path is resolved through the session's id-based URL builder rather than an endpoint.
        String url = session.toJsonUrlForId("badges/list");

        com.koushikdutta.ion.builder.Builders.Any.B builder =  RequestFactory.of(context.getApplicationContext(),session, currentUser).load(url);

        builder.asString().withResponse().setCallback(new JsonResponseHandler(session) {
            @Override
            protected void onError(int statusCode, String responseError) {
                callback.onResult(false, null);
            }

            @Override
            protected void onSuccess(final String responseBody) {
                // The body is parsed as a JSON array and wrapped into a TileList.
                callback.onResult(true, new TileList(JsonParser.parseArray(responseBody)));
            }
        });
    }

    /**
     * user is the badge recipient whose id goes into the path, while the request itself is built
     * for the current user.
     */
    public void assignBadge(User user, Tile badge, String reason, final ResultCallback<User> callback) {
        User currentUser = userProvider.getCurrentUser();

        String url = session.toJsonUrlForId("users/" + user.getId() + "/assign_badge");

        // Sent as a POST with badge_id and reason as multipart fields.
        com.koushikdutta.ion.builder.Builders.Any.M r = (com.koushikdutta.ion.builder.Builders.Any.M) RequestFactory.of(context.getApplicationContext(),session, currentUser).post(url)
                .setMultipartParameter("badge_id",badge.getId())
                .setMultipartParameter("reason",reason);

        r.asString().withResponse().setCallback(new JsonResponseHandler(session) {
            @Override
            protected void onError(int statusCode, String responseError) {
                callback.onResult(false, null);
            }

            @Override
            protected void onSuccess(final String responseBody) {
                // The response body is parsed as a single JSON object into the updated recipient.
                callback.onResult(true, new User(JsonParser.parse(responseBody)));
            }
        });
    }
}
