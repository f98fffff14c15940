/*
 * Parses profile fields from a JSON array, one ProfileField per element in array order.
 */
package io.aida.plato.model;

import java.util.ArrayList;

import org.json.JSONArray;

import io.aida.plato.util.json.JsonParser;

public class ItemList2 extends ArrayList<ProfileField> {

	public ItemList2() {
		super();
	}

	public ItemList2(JSONArray jsonArray) {
		super();
		final int length = jsonArray.length();
		for (int i = 0; i < length; i++) {
			add(new ProfileField(JsonParser.getObject(jsonArray, i)));
		}
	}
	
	/**
	 * Returns a new list holding only fields that are both mandatory and visible; a visible
	 * optional field is left out, and this list is not changed.
	 */
	public ItemList2 getActive() {
		final ItemList2 active = new ItemList2();
		for (final ProfileField item : this) {
			if (item.isMandatory() && item.isVisible()) {
				active.add(item);
			}
		}
		return active;
	}

}
