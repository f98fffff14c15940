/*
 * Registers a push token with the push server for an organisation level. It stores the token
 * locally and then sends proto, device id, user id, an anonymous-container flag and the token to
 * push/subscribers.json through an asynchronous request. On success the returned id is saved as
 * the push identity, and errors are ignored. subscribe returns before the response arrives.
 */
package io.aida.plato.components.fcm;

import android.content.Context;

import io.aida.plato.AppConfig;
import io.aida.plato.AppPreferences;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.App;
import io.aida.plato.model.User;
import io.aida.plato.repository2.OrganisationService;
import io.aida.plato.repository2.UserApiClient;
import io.aida.plato.util.JsonResponseHandler;
import io.aida.plato.util.RequestFactory;
import io.aida.plato.util.json.JsonParser;

import org.json.JSONObject;

public class PushSubscriber {

    public static void subscribe(final Context context, OrganisationLevel organisationLevel, String token) {



        // Stays empty when there is no current user, so user_id is always sent.
        String userId = "";

        User user = new UserApiClient(context, organisationLevel).getCurrentUser();

        if (user != null) {
            userId = user.getId();
        }

        // Saved before the request, so it is kept whatever the server answers.
        AppPreferences.setPushToken(context,token);

        OrganisationService organisationService = new OrganisationService(context,
                AppConfig.INSTANCE.getDefaultLevel());
        // Taken from the App stored for the default level, not the given level; false when no such
        // App is stored.
        boolean insideAnonContainer = false;

        App anonApp = organisationService.current();
        if (anonApp != null) {
            insideAnonContainer = anonApp.isPremium();
        }

        ((com.koushikdutta.ion.builder.Builders.Any.U) RequestFactory.of(context.getApplicationContext(),organisationLevel,user)
                .load(organisationLevel.buildFeatureUrl(null, "push/subscribers.json"))
                .setBodyParameter("proto","gcm")
                .setBodyParameter("device_id", AppPreferences.getDeviceId(context))
                .setBodyParameter("user_id", userId)
                .setBodyParameter("inside_anon_container", String.valueOf(insideAnonContainer))
                .setBodyParameter("token",token)
        )
                .asString()
                .withResponse()
                .setCallback(new JsonResponseHandler(organisationLevel) {
                    @Override
                    protected void onSuccess(String body) {

                        // The identity is the "id" field of the root JSON object.
                        JSONObject rootResponce = JsonParser.parse(body);
                        String pushindetity = JsonParser.getString(rootResponce,"id");
                        AppPreferences.setPushdIdentity(context,pushindetity);

                    }

                    // Failures have no effect: no retry and no stored state.
                    @Override
                    protected void onError(int statusCode, String error) {

                    }
                });
    }
}
