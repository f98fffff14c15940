/*
 * Parses one FAQ section from JSON: its "faq_tabs" array becomes a SectionList, and its
 * "position", defaulting to 0, is the rank RankedItem ordering uses.
 */
package io.aida.plato.model;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public class FaqSection extends RankedItem<FaqSection> {

	private final String identity;
	private final SectionList faqTabs;
	private final int position;

	public FaqSection(JSONObject json) {
		super(json.toString());
		identity = JsonParser.getString(json, "identity");
		faqTabs = new SectionList(JsonParser.getArray(json, "faq_tabs"), "faq");
		position = JsonParser.getInt(json, "position", 0);
	}

	public SectionList getFaqTabs() {
		return faqTabs;
	}

	@Override
	public int getRank() {
		return position;
	}
}
