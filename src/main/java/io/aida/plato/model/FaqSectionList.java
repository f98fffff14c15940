/*
 * Parses FAQ sections from a JSON array and sorts them by rank.
 */
package io.aida.plato.model;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;

import io.aida.plato.util.json.JsonParser;

public class FaqSectionList extends ArrayList<FaqSection> {

	public FaqSectionList() {
		super();
	}

	public FaqSectionList(JSONArray jsonArray) {
		super();
		final int length = jsonArray.length();
		for (int i = 0; i < length; i++) {
			add(new FaqSection(JsonParser.getObject(jsonArray, i)));
		}
		Collections.sort(this);
	}

	/**
	 * Returns the only section when exactly one exists; an empty list and a list of several both
	 * give null.
	 */
	public FaqSection getSingleSection() {
		if (size() == 1) {
			return get(0);
		} else {
			return null;
		}
	}

}
