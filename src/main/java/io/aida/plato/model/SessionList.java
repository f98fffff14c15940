/*
 * Holds sessions sorted by start time after parsing, and derives the distinct locations and
 * categories they use.
 */
package io.aida.plato.model;

import java.util.Collections;

import org.json.JSONArray;

import io.aida.plato.util.StringUtils;
import io.aida.plato.util.json.JsonParser;

public class SessionList extends EventList<Session> {

	public SessionList() {
		super();
	}

	public SessionList(JSONArray jsonArray) {
		super();
		final int length = jsonArray.length();
		for (int i = 0; i < length; i++) {
			add(new Session(JsonParser.getObject(jsonArray, i)));
		}
		Collections.sort(this);
	}

	@Override
	public LocationList getLocations() {
		// Keeps first-seen order and skips sessions with no location or an empty location name;
		// duplicates are judged by contains, that is by Location2's equals.
		LocationList locations = new LocationList();
		for (Session session : this) {
			if (session.getLocation() != null && StringUtils.isNotEmpty(session.getLocation().getName())) {
				if (!locations.contains(session.getLocation())) {
					locations.add(session.getLocation());
				}
			}
		}
		return locations;
	}

	public CategoryList2 getCategories() {
		// Same rule as getLocations: first-seen order, sessions without a named category skipped,
		// duplicates judged by contains.
		CategoryList2 categories = new CategoryList2();
		for (Session session : this) {
			if (session.getCategory2() != null && StringUtils.isNotEmpty(session.getCategory2().getName())) {
				if (!categories.contains(session.getCategory2())){
					categories.add(session.getCategory2());
				}
			}
		}
		return categories;
	}
	
	/**
	 * Linear scan returning the first session with that identity, or null when none matches.
	 */
	public Session findByIdentity (String identity) {
		for (Session session : this) {
			if (session.getIdentity().equals(identity)) {
				return session;
			}
		}
		return null;
	}
}
