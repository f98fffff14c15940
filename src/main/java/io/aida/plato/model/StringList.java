/*
 * Builds a list of strings from a JSON array, one per element in order, and turns it back into a
 * new JSONArray with toJsonArray.
 */
package io.aida.plato.model;

import java.util.ArrayList;

import org.json.JSONArray;

import io.aida.plato.util.json.JsonParser;

public class StringList extends ArrayList<String> {

	public StringList() {
		super();
	}

	public StringList(JSONArray jsonArray) {
		super();
		final int length = jsonArray.length();
		for (int i = 0; i < length; i++) {
			add(JsonParser.getString(jsonArray, i));
		}
	}

	public JSONArray toJsonArray() {
		return new JSONArray(this);
	}

}
