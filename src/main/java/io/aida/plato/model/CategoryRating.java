/*
 * Pairs a category name with a rating parsed from JSON, using 0.0 as the rating when the key is
 * absent.
 */
package io.aida.plato.model;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public class CategoryRating extends JsonModel {

    private final Double rating;
    private final String categoryName;

    public CategoryRating(JSONObject jsonObj) {
        super(jsonObj.toString());

        rating = JsonParser.getDouble(jsonObj, "rating", 0.0);
        categoryName = JsonParser.getString(jsonObj, "category_name");

    }

    public String getRatingLabel() {
        // A rating of exactly zero, including the missing-key default, shows as " -- "; 3.5 shows
        // as "3.5".
        return rating == 0 ? " -- " : String.valueOf(rating);
    }

    public String getCategoryName() {
        return categoryName;
    }

}
