/*
 * Holds a user's feedback on an event, parsed from JSON and tracked under the event id.
 */
package io.aida.plato.model;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public class Feedback extends TrackedItem {
	
	private final String rating;
	private final String feedback;
	private final String eventId;

	public Feedback(JSONObject json) {
		super(json.toString());
		rating = JsonParser.getString(json, "rating");
		feedback = JsonParser.getString(json, "feedback");
		eventId = JsonParser.getString(json, "event_id");

	}

	public Double getRatingValue() {
		// The rating is stored as text and parsed on every call: "4.5" gives 4.5, while text that
		// is not a number throws NumberFormatException.
		return Double.parseDouble(rating);
	}

	public String getFeedback() {
		return feedback;
	}

	public String getEventId() {
		return eventId;
	}
	
	@Override
	public String getKey () {
		return getEventId();
	}

}
