/*
 * Parses a category's id, name and image URL from JSON, and makes categories sortable by initial
 * letter and searchable by name.
 */
package io.aida.plato.model;

import org.json.JSONObject;

import io.aida.plato.util.StringUtils;
import io.aida.plato.util.json.JsonParser;

public class Category extends JsonModel implements Searchable, Comparable {

    private final String id;
    private final String name;
    private final String imageUrl;

    @Override
    public int compareTo(Object another) {
        // Casts to Category, so a comparison with any other type throws ClassCastException.
        return compareByName((Category) another);
    }

    public Category(JSONObject jsonObj) {
        super(jsonObj.toString());

        id = JsonParser.getString(jsonObj, "id");
        name = JsonParser.getString(jsonObj, "name");
        imageUrl = JsonParser.getString(jsonObj, "image_url");

    }

    public String getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }

    public int compareByName(Category another) {
        // Compares only the upper-cased first characters, so "Books" and "bikes" tie at 0; both
        // names must be non-empty, because charAt(0) is read directly.
        char c0 = getName().toUpperCase().charAt(0);
        char c1 = another.getName().toUpperCase().charAt(0);
        if (c0 == c1)
            return 0;
        return (c0 < c1) ? -1 : 1;
    }

    @Override
    public boolean matches(String query) {
        // An empty query matches every category; otherwise the name is tested for the query as a
        // case-insensitive substring.
        return StringUtils.isEmpty(query) || getName().toLowerCase().contains(query.toLowerCase());
    }

}
