/*
 * Reads and changes requests made against slots. It fetches requests in a time range or for one
 * user, and updates, cancels or accepts a single request. Each method looks up the signed-in user
 * through UserApiClient and, if there is none, fails through its callback without sending
 * anything; otherwise it sends an authorised call built by RequestFactory. Lists are parsed into
 * SlotData and single items into SlotRequest. The methods with an indexed callback also report an
 * HTTP status.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.SlotData;
import io.aida.plato.model.SlotRequest;
import io.aida.plato.model.User;
import io.aida.plato.util.JsonResponseHandler;
import io.aida.plato.util.RequestFactory;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Slot Request Repository
 */

public class SlotRequestRepository {
    private final Context context;
    private final OrganisationLevel configuration;
    /**
     * This client supplies the user that authorises every call here.
     */
    private final UserApiClient userSessionProvider;

    public SlotRequestRepository(Context context, OrganisationLevel configuration) {
        this.context = context;
        this.configuration = configuration;
        userSessionProvider = new UserApiClient(context, configuration);
    }

    public void getSlotRequestsInRange(final long startTime, final long endTime, final ResultCallback<SlotData> callback) {
        User user = userSessionProvider.getCurrentUser();
        if(user == null) {
            callback.onResult(false, null);
            return;
        }

        // Unlike the other calls, this URL comes from toJsonUrl with an empty endpoint and is not
        // tied to a user id.
        String slotRequestsUrl = configuration.toJsonUrl("", "/slot_requests");
        com.koushikdutta.ion.builder.Builders.Any.B request = RequestFactory.of(context.getApplicationContext(), configuration, user).load(slotRequestsUrl);

        // Both bounds go as query parameters in the units the caller passed, so 1000 and 2000
        // become start_time=1000 and end_time=2000.
        request.addQuery("start_time", String.valueOf(startTime));
        request.addQuery("end_time", String.valueOf(endTime));

        request.asString().withResponse().setCallback(new JsonResponseHandler(configuration) {
            @Override
            protected void onSuccess(final String response) {
                SlotData slotData = new SlotData(io.aida.plato.util.json.JsonParser.parseArray(response));
                callback.onResult(true, slotData);
            }

            @Override
            protected void onError(final int statusCode, final String response) {
                callback.onResult(false, null);
            }
        });
    }

    /**
     * Lists requests for the given user id, which need not be the signed-in user who authorises
     * the call.
     */
    public void getUserSlotRequests(final String userId, final ResultCallback<SlotData> callback) {
        User user = userSessionProvider.getCurrentUser();
        if(user == null) {
            callback.onResult(false, null);
            return;
        }

        final String userSlotRequestUrl = configuration.toJsonUrlForId(String.format("users/%s/slot_requests", userId));
        com.koushikdutta.ion.builder.Builders.Any.B request = RequestFactory.of(context.getApplicationContext(), configuration, user).load(userSlotRequestUrl);

        request.asString().withResponse().setCallback(new JsonResponseHandler(configuration) {
            @Override
            protected void onSuccess(final String response) {
                SlotData slotData = new SlotData(io.aida.plato.util.json.JsonParser.parseArray(response));
                callback.onResult(true, slotData);
            }

            @Override
            protected void onError(final int statusCode, final String response) {
                callback.onResult(false, null);
            }
        });
    }

    /**
     * Reports 500 when no user is signed in and 200 on success. On failure it passes on the
     * server's status code.
     */
    public void updateSlotRequest(final SlotRequest request, final IndexedResultCallback<SlotRequest> callback) {
        User user = userSessionProvider.getCurrentUser();
        if(user == null) {
            callback.onResult(false, 500, null);
            return;
        }

        // The URL comes from the request's own user and slot ids, not from the signed-in user.
        String slotsUrl = configuration.toJsonUrlForId(String.format("users/%s/slots/%s/slot_requests", request.getUserId(), request.getSlotId()));
        com.koushikdutta.ion.builder.Builders.Any.B requestBody = RequestFactory.of(context.getApplicationContext(), configuration, user).post(slotsUrl);

        // Every top-level field of the request's JSON string form becomes a multipart parameter
        // read as a string, so {"status":"accepted"} sends status=accepted.
        JSONObject updatedRequest = null;
        try {
            updatedRequest = new JSONObject(request.toString());

            Iterator<String> keys = updatedRequest.keys();
            while(keys.hasNext()) {
                String key = keys.next();
                String value = updatedRequest.getString(key);
                requestBody.setMultipartParameter(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        requestBody.asString().withResponse().setCallback(new JsonResponseHandler(configuration) {
            @Override
            protected void onSuccess(final String response) {
                JSONObject responseData = io.aida.plato.util.json.JsonParser.parse(response);
                // The server's reply is wrapped as a new SlotRequest rather than changing the
                // object the caller passed.
                SlotRequest slotRequest = new SlotRequest(responseData);
                callback.onResult(true, 200, slotRequest);
            }

            @Override
            protected void onError(final int statusCode, final String response) {
                callback.onResult(false, statusCode, null);
            }
        });
    }

    /**
     * Cancels by posting to the request's cancel action with no body. The plain callback carries
     * no status code.
     */
    public void cancelSlotRequest(final SlotRequest request, final ResultCallback<SlotRequest> callback) {
        User user = userSessionProvider.getCurrentUser();
        if(user == null) {
            callback.onResult(false, null);
            return;
        }

        // The path nests the user, slot and request ids, so user 4, slot 9 and request 15 give
        // users/4/slots/9/slot_requests/15/cancel.
        String slotsUrl = configuration.toJsonUrlForId(String.format("users/%s/slots/%s/slot_requests/%s/cancel", request.getUserId(), request.getSlotId(), request.getId()));
        com.koushikdutta.ion.builder.Builders.Any.B requestBody = RequestFactory.of(context.getApplicationContext(), configuration, user).post(slotsUrl);

        requestBody.asString().withResponse().setCallback(new JsonResponseHandler(configuration) {
            @Override
            protected void onSuccess(final String response) {
                JSONObject responseData = io.aida.plato.util.json.JsonParser.parse(response);
                SlotRequest slotRequest = new SlotRequest(responseData);
                callback.onResult(true, slotRequest);
            }

            @Override
            protected void onError(final int statusCode, final String response) {
                callback.onResult(false, null);
            }
        });
    }

    /**
     * Works like cancelSlotRequest but against the accept action. Like updateSlotRequest, it
     * reports 200 on success and the server's status on failure.
     */
    public void acceptSlotRequest(final SlotRequest request, final IndexedResultCallback<SlotRequest> callback) {
        User user = userSessionProvider.getCurrentUser();
        if(user == null) {
            callback.onResult(false, 500, null);
            return;
        }

        String slotsUrl = configuration.toJsonUrlForId(String.format("users/%s/slots/%s/slot_requests/%s/accept", request.getUserId(), request.getSlotId(), request.getId()));
        com.koushikdutta.ion.builder.Builders.Any.B requestBody = RequestFactory.of(context.getApplicationContext(), configuration, user).post(slotsUrl);


        requestBody.asString().withResponse().setCallback(new JsonResponseHandler(configuration) {
            @Override
            protected void onSuccess(final String response) {
                JSONObject responseData = io.aida.plato.util.json.JsonParser.parse(response);
                // Callers should take the new state from this returned SlotRequest, because the
                // object they passed in is left as it was.
                SlotRequest slotRequest = new SlotRequest(responseData);
                callback.onResult(true, 200, slotRequest);
            }

            @Override
            protected void onError(final int statusCode, final String response) {
                callback.onResult(false, statusCode, null);
            }
        });
    }
}
