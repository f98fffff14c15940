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

        String url = session.toJsonUrlForId("badges/list");

        com.c.b.b.c_2.a_2.a_3 builder =  RequestFactory.of(context.getApplicationContext(),session, currentUser).request(url);

        builder.a().l().a(new JsonResponseHandler(session) {
            @Override
            protected void onError(int statusCode, String responseError) {
                callback.onResult(false, null);
            }

            @Override
            protected void onSuccess(final String responseBody) {
                callback.onResult(true, new TileList(JsonParser.parseArray(responseBody)));
            }
        });
    }

    public void assignBadge(User user, Tile badge, String reason, final ResultCallback<User> callback) {
        User currentUser = userProvider.getCurrentUser();

        String url = session.toJsonUrlForId("users/" + user.getId3() + "/assign_badge");

        com.c.b.b.c_2.a_2.d_2 r = (com.c.b.b.c_2.a_2.d_2) RequestFactory.of(context.getApplicationContext(),session, currentUser).post(url)
                .h("badge_id",badge.getId())
                .h("reason",reason);

        r.a().l().a(new JsonResponseHandler(session) {
            @Override
            protected void onError(int statusCode, String responseError) {
                callback.onResult(false, null);
            }

            @Override
            protected void onSuccess(final String responseBody) {
                callback.onResult(true, new User(JsonParser.parseObject(responseBody)));
            }
        });
    }
}
