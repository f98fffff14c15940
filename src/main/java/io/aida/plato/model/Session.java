/*
 * Models an agenda session parsed from JSON and presents it through the Event interface, so event
 * lists can handle sessions like other events. Start and end times are parsed from ISO strings,
 * location and category are optional, and speakers and RSVP users become UserLists. RSVP data
 * comes from a nested "event_rsvps" object whose total and user list are read separately. Sessions
 * order by start time.
 */
package io.aida.plato.model;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.util.DateUtils;
import io.aida.plato.util.json.JsonParser;

public class Session extends JsonModel implements Event {

	/**
	 * The only mutable field; it is not read from JSON and stays null until setNote is called.
	 */
	private String note;
	private final String title;
	private final String description;
	private final String identity;
	private final Date startTime;
	private final Date endTime;
	private final Location2 location;
	private final UserList speakers;
	private final Category2 category;
	private final ImageList cover;
	private final int maxRsvps;
	private final int totalRsvps;
	private final UserList rsvps;

	@Override
	public Named getCategory() {
        return getCategory2();
    }
	
	@Override
	public int compareTo(Object another) {
		return compareStart((Event) another);
	}

	public Session(JSONObject json) {
		super(json.toString());
		title = JsonParser.getString(json, "title");
		description = JsonParser.getString(json, "description");
		identity = JsonParser.getString(json, "identity");
		startTime = DateUtils.parseIsoDateTime(JsonParser.getString(json, "start_time"));
		endTime =  DateUtils.parseIsoDateTime(JsonParser.getString(json, "end_time"));
		speakers = new UserList(JsonParser.getArray(json, "speakers"));
		// Location and category are null when their keys are absent, so callers such as
		// SessionList check for null before using them.
		location = JsonParser.getObject(json, "location", (JSONObject) null) == null ? null: new Location2(JsonParser.getObject(json, "location", (JSONObject)null));
		category = JsonParser.getObject(json, "category", (JSONObject) null) == null ? null : new Category2(JsonParser.getObject(json, "category", (JSONObject)null));
		cover = new ImageList(JsonParser.getArray(json, "cover"));
		// A missing event_rsvps object is read as empty, giving a total of 0 and no RSVP users.
		final JSONObject eventRsvpsJson = JsonParser.getObject(json, "event_rsvps", new JSONObject());
		// max_rsvps is read from the session object itself, not from event_rsvps, and is -1 when
		// absent.
		maxRsvps = JsonParser.getInt(json, "max_rsvps", -1);
        // The total is read as its own value and is independent of how many users the rsvps list
        // holds.
        totalRsvps = JsonParser.getInt(eventRsvpsJson, "total", 0);
        final JSONArray rsvpsJson = JsonParser.getArray(eventRsvpsJson, "rsvps");
        rsvps = new UserList(); 
        final int length = rsvpsJson.length();
        for (int i = 0; i < length; i++) {
        	JSONObject userJson = JsonParser.getObject(rsvpsJson,i);
        	// Each RSVP entry wraps its user under a "user" key; an entry without one still adds a
        	// User built from an empty object.
        	userJson = JsonParser.getObject(userJson, "user", new JSONObject());
        	rsvps.add(new User(userJson));
        }
    }
	
	public int getMaxRsvps() {
        return maxRsvps;
    }
	
	public UserList getRsvps() {
        return rsvps;
    }
	
	public int getTotalRsvps() {
        return totalRsvps;
    }

	public ImageList getCover() {
		return cover;
	}
	
	public Category2 getCategory2() {
		return category;
	}

	@Override
	public TagList2 getTags() {
		// Sessions carry no tags; each call returns a new empty list.
		return new TagList2();
	}
	
	public String getDescription2() {
		return description;
	}

	@Override
	public Location2 getLocation() {
		return location;
	}

	public UserList getSpeakers() {
		return speakers;
	}

	@Override
	public Date getStartDate() {
		return startTime;
	}

	@Override
	public Date getEndDate() {
		return new Date(startTime.getYear(), startTime.getMonth(), startTime.getDate());
	}

	@Override
	public Date getPublishedDate() {
		return new Date(endTime.getYear(), endTime.getMonth(), endTime.getDate());
	}

	@Override
	public Date getUpdatedDate() {
		return endTime;
	}

	public String getIdentity() {
		return identity;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public String getDescription() {
		// Title and description are joined directly, with no separator between them.
		return getTitle() + getDescription2();
	}

	public int compareStart(Event another) {
		// Both start dates must be non-null, since Date.compareTo throws on null; the order is
		// chronological by start.
		return getStartDate().compareTo(another.getStartDate());
	}
	
	public void setNote (String note) {
	    this.note = note;
	}
	
	public String getNote () {
	    return note;
	}

}
