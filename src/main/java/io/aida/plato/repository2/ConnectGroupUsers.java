/*
 * Loads the users of one connect group and caches them in a ConnectGroupUserStore built from the
 * path and group id. buildUrl is overridden, so fetch and loadAll ignore page and params and
 * always request the group's user list. searchUsers sends the same URL with a search query and
 * converts the reply through the same cache.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.data.base.BaseRepository;
import io.aida.plato.model.User;
import io.aida.plato.model.UserList;
import io.aida.plato.store.ConnectGroupUserStore;
import io.aida.plato.util.JsonResponseHandler;
import io.aida.plato.util.RequestFactory;

public class ConnectGroupUsers extends BaseRepository<UserList> {

    private final String connectId;
    private final String groupId;

    public ConnectGroupUsers(Context context, OrganisationLevel config, String path, String connectId, String groupId) {
        super(context, path, config, new ConnectGroupUserStore(context, path, groupId, config));
        this.connectId = connectId;
        this.groupId = groupId;
    }

    public void searchUsers(String query, final ResultCallback<UserList> callback) {
        User user = session.getCurrentUser();
        String url = config.buildFeatureUrl(endpoint, getPath());
        // The search text travels as the "search" query parameter on the group's user URL.
        com.koushikdutta.ion.builder.Builders.Any.B request = (com.koushikdutta.ion.builder.Builders.Any.B) RequestFactory.of(context.getApplicationContext(), config, user).load(url).addQuery("search", query);
        request.asString().withResponse().setCallback(new JsonResponseHandler(config) {
            @Override
            protected void onError(int statusCode, String responseString) {
                callback.onResult(false, null);
            }

            @Override
            protected void onSuccess(String responseString) {
                // Converted by cache.loadEntity just as in fetch; the result is not written in a
                // transaction.
                UserList api = cache.loadEntity(responseString);
                callback.onResult(true, api);
            }
        });

    }

    @Override
    protected String getPath() {
        // With connectId "7" and groupId "3", this gives "connect/7/connect_groups/3/users".
        return "connect/" + connectId + "/connect_groups/" + groupId + "/users";
    }

    @Override
    protected String buildUrl(String page, String params) {
        // page and params are dropped, so paging through fetch has no effect on the URL.
        String path =  getPath();
        return config.buildFeatureUrl(endpoint, path);
    }

}
