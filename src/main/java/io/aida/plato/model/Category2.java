/*
 * Wraps a category JSON object, keeping its raw string form and exposing its "title" value as the
 * Named name.
 */
package io.aida.plato.model;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public class Category2 extends JsonModel implements Named {

	private final String title;
	private final String imageUrl;
	
	public Category2(JSONObject json) {
		super(json.toString());
		title = JsonParser.getString(json, "title");
		imageUrl = JsonParser.getString(json, "image_url");
	}
	
	@Override
	public String getName() {
		return title;
	}
	
}
