/*
 * Manages meeting slots through direct HTTP calls, not a cached repository. It lists, creates and
 * deletes the signed-in user's slots, invites a user into a slot, and requests a slot from another
 * user. Every method first reads the current user from UserApiClient; if there is none, it calls
 * back with failure and makes no request. Requests are built by RequestFactory with that user,
 * URLs come from the organisation configuration, and JSON replies are parsed into SlotList or
 * SlotRequest inside JsonResponseHandler callbacks.
 */
package io.aida.plato.repository2;

import android.content.Context;

import com.google.gson.JsonObject;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.Slot;
import io.aida.plato.model.SlotList;
import io.aida.plato.model.SlotRequest;
import io.aida.plato.model.User;
import io.aida.plato.util.JsonResponseHandler;
import io.aida.plato.util.RequestFactory;

import org.json.JSONObject;

/**
 * Slots Repository
 */

public class SlotRepository {
    private final Context context;
    private final OrganisationLevel configuration;
    /**
     * This client supplies the signed-in user that authorises every request in this class.
     */
    private final UserApiClient userSessionProvider;

    public SlotRepository(Context context, OrganisationLevel configuration) {
        this.context = context;
        this.configuration = configuration;
        userSessionProvider = new UserApiClient(context, configuration);
    }

    public void getSlots(final ResultCallback<SlotList> callback) {
        User user = userSessionProvider.getCurrentUser();
        if(user == null) {
            callback.onResult(false, null);
            return;
        }

        // Slots are listed under the current user's id, so user 7 gives users/7/slots.
        String slotsUrl = configuration.toJsonUrlForId("users/" + user.getId() + "/slots");
        com.koushikdutta.ion.builder.Builders.Any.B request = RequestFactory.of(context.getApplicationContext(), configuration, user).load(slotsUrl);

        request.asString().withResponse().setCallback(new JsonResponseHandler(configuration) {
            @Override
            protected void onSuccess(final String response) {
                // The whole body is parsed as a JSON array and wrapped in a SlotList.
                callback.onResult(true, new SlotList(io.aida.plato.util.json.JsonParser.parseArray(response)));
            }

            @Override
            protected void onError(final int statusCode, final String response) {
                callback.onResult(false, null);
            }
        });
    }

    /**
     * Uses the indexed callback so callers also get a status code. A missing user is reported as
     * 500 and success as 200, while failures pass on the server's status.
     */
    public void inviteUser(final Slot slot, final String requestorId, final String locationId, final IndexedResultCallback<SlotRequest> callback) {
        User user = userSessionProvider.getCurrentUser();
        if(user == null) {
            callback.onResult(false, 500, null);
            return;
        }

        String slotsUrl = configuration.toJsonUrlForId(String.format("users/%s/slots/%s/slot_requests/invite_user", user.getId(), slot.getId()));
        // Body parameters send the requestor and location ids as form fields to the slot's
        // invite_user action.
        com.koushikdutta.ion.builder.Builders.Any.U request = (com.koushikdutta.ion.builder.Builders.Any.U) RequestFactory.of(context.getApplicationContext(), configuration, user).load(slotsUrl)
                .setBodyParameter("requestor_id", requestorId)
                .setBodyParameter("location_id", locationId);

        request.asString().withResponse().setCallback(new JsonResponseHandler(configuration) {
            @Override
            protected void onSuccess(final String response) {
                callback.onResult(true, 200, new SlotRequest(io.aida.plato.util.json.JsonParser.parse(response)));
            }

            @Override
            protected void onError(final int statusCode, final String response) {
                callback.onResult(false, statusCode, null);
            }
        });
    }

    /**
     * The URL uses the target user's id, while the request is authorised as the current user. This
     * lets one user ask for another user's slot.
     */
    public void requestSlot(final io.aida.plato.model.User user, final JSONObject slot, final ResultCallback<SlotRequest> callback) {
        User currentUser = userSessionProvider.getCurrentUser();
        if(currentUser == null) {
            callback.onResult(false, null);
            return;
        }

        String slotsUrl = configuration.toJsonUrlForId(String.format("users/%s/slots/request_slot", user.getId()));
        // The org.json slot is turned into a Gson JsonObject through its string form, because
        // setJsonObjectBody takes Gson types. The cast requires the slot text to parse as a JSON
        // object.
        com.koushikdutta.ion.builder.Builders.Any.F request = (com.koushikdutta.ion.builder.Builders.Any.F) RequestFactory.of(context.getApplicationContext(), configuration, currentUser).load(slotsUrl)
                .setJsonObjectBody((JsonObject) new com.google.gson.JsonParser().parse(slot.toString()));

        request.asString().withResponse().setCallback(new JsonResponseHandler(configuration) {
            @Override
            protected void onSuccess(final String response) {
                callback.onResult(true, new SlotRequest(io.aida.plato.util.json.JsonParser.parse(response)));
            }

            @Override
            protected void onError(final int statusCode, final String response) {
                callback.onResult(false, null);
            }
        });
    }

    /**
     * The reply is read as a full slot array, so the caller receives a SlotList rather than just
     * the new slot.
     */
    public void createSlot(final JSONObject slot, final ResultCallback<SlotList> callback) {
        User user = userSessionProvider.getCurrentUser();
        if(user == null) {
            callback.onResult(false, null);
            return;
        }

        // New slots are posted to the same users/<id>/slots URL that getSlots reads from.
        String slotsUrl = configuration.toJsonUrlForId(String.format("users/%s/slots", user.getId()));
        com.koushikdutta.ion.builder.Builders.Any.F request = (com.koushikdutta.ion.builder.Builders.Any.F) RequestFactory.of(context.getApplicationContext(), configuration, user).load(slotsUrl)
                .setJsonObjectBody((JsonObject) new com.google.gson.JsonParser().parse(slot.toString()));

        request.asString().withResponse().setCallback(new JsonResponseHandler(configuration) {
            @Override
            protected void onSuccess(final String response) {
                callback.onResult(true, new SlotList(io.aida.plato.util.json.JsonParser.parseArray(response)));
            }

            @Override
            protected void onError(final int statusCode, final String response) {
                callback.onResult(false, null);
            }
        });
    }

    /**
     * The caller's slot is handed back on both outcomes, so the caller can tell which slot the
     * result is about.
     */
    public void deleteSlot(final Slot slot, final ResultCallback<Slot> callback) {
        User user = userSessionProvider.getCurrentUser();
        if(user == null) {
            callback.onResult(false, null);
            return;
        }

        String slotsUrl = configuration.toJsonUrlForId(String.format("users/%s/slots/%s", user.getId(), slot.getId()));
        // The slot is removed with an HTTP DELETE on users/<id>/slots/<slotId>, and the response
        // body is not parsed.
        RequestFactory.of(context.getApplicationContext(), configuration, user).delete(slotsUrl).asString().withResponse().setCallback(new JsonResponseHandler(configuration) {
            @Override
            protected void onSuccess(final String response) {
                callback.onResult(true, slot);
            }

            @Override
            protected void onError(final int statusCode, final String response) {
                callback.onResult(false, slot);
            }
        });
    }
}
