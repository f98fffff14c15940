/*
 * Models an exhibitor parsed from JSON, combining stall, hall, contact name and category tags with
 * a nested Business that supplies every company detail through delegating getters. Exhibitors sort
 * by the upper-cased first letter of their company name, and search matches on that same company
 * name. getCategoryNames maps the category tags to their titles and folds them into one
 * comma-separated string.
 */
package io.aida.plato.model;

import java.util.List;

import org.json.JSONObject;

import io.aida.plato.util.StringUtils;
import io.aida.plato.util.collections.Filters;
import io.aida.plato.util.collections.Mapper;
import io.aida.plato.util.collections.Reducer;
import io.aida.plato.util.json.JsonParser;

public class Exhibitor extends JsonModel implements Searchable, Comparable {

	private final String identity;
	private final String contactName;
	private final String stall;
	private final String hall;
	private final Business company;
	private final TagList categories;
	
	@Override
	public int compareTo(Object another) {
		return compareSortName((Exhibitor) another);
	}

	public Exhibitor(JSONObject json) {
		super(json.toString());
		identity = JsonParser.getString(json, "identity");
		contactName = JsonParser.getString(json, "contact_name", "");
		hall = JsonParser.getString(json, "hall");
		stall = JsonParser.getString(json, "stall");
		// A missing "company" object is replaced by an empty one, so company is always set and the
		// delegating getters never dereference null.
		company = new Business(JsonParser.getObject(json, "company", new JSONObject()));
		categories = new TagList(JsonParser.getArray(json, "categories"));
	}
	
	/**
	 * Exhibitor's Company Name
	 */
	public String getCompanyName () {
		return company.getName();
	}
	
	/**
	 * Exhibitor's Company Description
	 */
	public String getCompanyDescription () {
		return company.getAbout();
	}

	/**
	 * Exhibitor's Company's Documents
	 */
	public DocumentList getCompanyDocuments() {
		return company.getDocuments();
	}

	/**
	 * Exhibitor's Company's Media
	 */
	public Gallery2 getCompanyMedia() {
		return company.getProducts();
	}

	public String getCompanyAddress() {
		return company.getAddress();
	}

	public String getCompanyPhone() {
		return company.getPhone();
	}

	public String getCompanyWebsite() {
		return company.getWeb();
	}

	public String getCompanyLogoUrl() {
		return company.getLogoUrl();
	}

	public String getCompanyEmail() {
		return company.getEmail();
	}

	public String getSortName() {
		return company.getName();
	}

	public String getCategoryNames() {
		// Map each tag to its title, then reduce the titles into a single string starting from an
		// empty accumulator.
		final List<String> categoryNames = Filters.map(categories, new Mapper<Tag, String>() {		
			@Override
			public String map(Tag tag) {
				return tag.getTitle();
			}
		});
		return Filters.reduce(categoryNames, new Reducer<String, String>() {	
			@Override
			public String reduce(final String categoryName, final String concatenatedCategoryNames) {
				// The empty check keeps a separator off the front: accumulator "" with "Food"
				// gives "Food", then "Food" with "Tech" gives "Food, Tech".
				if (StringUtils.isEmpty(concatenatedCategoryNames)) {
    					return categoryName;
				} else {
				    return concatenatedCategoryNames + ", " + categoryName;
				}
			}
		}, "");
	}

	public String getStall() {
		return stall;
	}

	public String getHall() {
		return hall;
	}

	public String getContactName() {
		return contactName;
	}
	
	public int compareSortName(Exhibitor other) {
		// An empty name compares as character 0, ahead of every letter. Only the first character
		// counts: "Acme" and "apex" both give 'A' and compare equal, so a stable sort keeps their
		// input order.
		char a = getSortName().isEmpty() ? 0 : getSortName().toUpperCase().charAt(0);
		char b = other.getSortName().isEmpty() ? 0 : other.getSortName().toUpperCase().charAt(0);
		if(a == b) {
			return 0;
		} else {
			return (a < b) ? -1 : 1;
		}
	}

    @Override
    public boolean matches(String query) {
        // An empty query matches every exhibitor; otherwise the match is a case-insensitive
        // substring test against the company name.
        return StringUtils.isEmpty(query) || getSortName().toLowerCase().contains(query.toLowerCase());
    }
}
