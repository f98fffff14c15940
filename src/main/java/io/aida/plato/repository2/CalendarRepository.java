/*
 * Fetches the RSVPs for one event calendar entry and turns those marked "yes" into a list of
 * attending users. The local RSVP store is tied to the current attendee identity and the endpoint.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.AppPreferences;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.data.base.ItemRepository;
import io.aida.plato.model.Rsvp;
import io.aida.plato.model.User;
import io.aida.plato.model.UserList;
import io.aida.plato.store.UserEventRsvpRepository;
import io.aida.plato.util.JsonResponseHandler;
import io.aida.plato.util.RequestFactory;
import io.aida.plato.util.json.JsonParser;

import org.json.JSONArray;
import org.json.JSONObject;

public class CalendarRepository extends ItemRepository<Rsvp> {
    public CalendarRepository(Context context, String endpoint, OrganisationLevel configuration) {
        super(context, endpoint, configuration, new UserEventRsvpRepository(context, configuration, AppPreferences.getAttendeeIdentity(context, configuration), endpoint));
    }

    @Override
    public String buildPath(String id) {
        // For id "42" this formats "event_calendars/42/rsvps" and passes it to toJsonUrl together
        // with the endpoint.
        return config2.toJsonUrl(endpoint, String.format("event_calendars/%s/rsvps", id));
    }

    public void fetchRsvps(String eventId, final ResultCallback<UserList> callback) {
        User user = session2.getCurrentUser();
        // The request is made for the current user and uses the application context, not the
        // caller's context.
        RequestFactory.of(context20.getApplicationContext(), config2, user).load(buildPath(eventId))
                .asString().withResponse().setCallback(new JsonResponseHandler(config2) {
            @Override
            protected void onError(int statusCode, String responseString) {
                // On any error the callback receives false and a null list, so callers must check
                // the flag before using the result.
                callback.onResult(false, null);
            }

            @Override
            protected void onSuccess(String responseString) {
                // the RSVP records hold the person under "user"; those who said no are not attending
                JSONArray records = JsonParser.parseArray(responseString);
                UserList attendees = new UserList();
                for (int i = 0; i < records.length(); i++) {
                    JSONObject record = JsonParser.getObject(records, i);
                    // Only an exact "yes" status is counted, so any other value, or no status,
                    // leaves the record out. A record without a user still adds a User built from
                    // an empty object.
                    if ("yes".equals(JsonParser.getString(record, "status"))) {
                        attendees.add(new User(JsonParser.getObject(record, "user", new JSONObject())));
                    }
                }
                // On success the list is never null but may be empty.
                callback.onResult(true, attendees);
            }
        });
    }
}
