/*
 * Wraps one RSVP JSON record as a TrackedItem keyed by its session_id, which also serves as its
 * item id.
 */
package io.aida.plato.model;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public class Rsvp2 extends TrackedItem {

    private final String status;
    private final String sessionId;

    public Rsvp2(JSONObject json) {
        super(json.toString());
        status = JsonParser.getString(json, "status");
        sessionId = JsonParser.getString(json, "session_id");
    }

    public boolean isAttending() {
        // Only an exact, lower-case "yes" counts; a null or any other status is not attending.
        return "yes".equals(status);
    }

    public String getItemId() {
        return sessionId;
    }

    @Override
    public String getKey() {
        return sessionId;
    }
}
