/*
 * Holds a tracked RSVP parsed from JSON, keyed by its event id.
 */
package io.aida.plato.model;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public class Rsvp extends TrackedItem {
	
	private final String status;
	private final String eventId;

	public Rsvp(JSONObject json) {
		super(json.toString());
		status = JsonParser.getString(json, "status");
		eventId = JsonParser.getString(json, "event_id");
	}
	
	public boolean isAttending () {
		// Only the exact lowercase status "yes" counts as attending; "Yes" or "maybe" give false.
		return status.equals("yes");
	}

	public String getEventId() {
		return eventId;
	}
	
	@Override
	public String getKey () {
		return getEventId();
	}
	
}
