/*
 * Fetches one document's raw response body for the signed-in user and reports success or failure
 * through a callback. The URL comes from the organisation config, and the request is built with
 * the current user taken from the session.
 */
package io.aida.plato.data;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.User;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.repository2.UserApiClient;
import io.aida.plato.util.JsonResponseHandler;
import io.aida.plato.util.RequestFactory;

public class DocumentService {

    private final Context context;
    private final OrganisationLevel config;
    private final UserApiClient session;

    public DocumentService(Context context, OrganisationLevel config) {
        this.context = context;
        this.config = config;
        this.session = new UserApiClient(context, config);
    }

    public void fetch(String documentId, final ResultCallback<String> callback) {
        User user = session.getCurrentUser();
        // For id "42" the path becomes documents/42, which the config then turns into a full URL.
        String url = config.toJsonUrlForId(String.format("documents/%s", documentId));
        // Using the application context keeps the request from referencing a short-lived activity.
        RequestFactory.of(context.getApplicationContext(), config, user).load(url)
                .asString().withResponse().setCallback(new JsonResponseHandler(config) {
            @Override
            protected void onError(int statusCode, String responseString) {
                // Failure reaches the callback as false with a null body; the status code and
                // response text are dropped.
                callback.onResult(false, null);
            }

            @Override
            protected void onSuccess(String responseString) {
                callback.onResult(true, responseString);
            }
        });
    }
}
