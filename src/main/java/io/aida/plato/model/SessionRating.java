/*
 * A user's rating and feedback for one session, read from JSON; as a TrackedItem it is keyed by
 * session id rather than by user.
 */
package io.aida.plato.model;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public class SessionRating extends TrackedItem {

    private final String sessionId;
    private final Double rating;
    private final String feedback;

    public SessionRating(JSONObject json) {
        super(json.toString());
        sessionId = JsonParser.getString(json, "session_id");
        // The rating is a boxed Double with 0.0 passed as the default.
        rating = JsonParser.getDouble(json, "rating", 0.0);
        feedback = JsonParser.getString(json, "feedback");
    }

    public Double getRating() {
        return rating;
    }

    public String getFeedback() {
        return feedback;
    }

    @Override
    public String getKey() {
        return sessionId;
    }
}
