/*
 * Parses one company rating: an overall score, feedback text, the rating user and per-category
 * ratings.
 */
package io.aida.plato.model;

import io.aida.plato.util.json.JsonParser;

import org.json.JSONObject;

public class CompanyRating extends JsonModel {

    private final Double rating;
    private final String feedback;
    private final User user;
    private final CategoryRatingList categoryRatings;

    public CompanyRating(JSONObject jObj) {
        super(jObj.toString());
        // A missing rating defaults to 0.0, which getRatingText then shows as the dash text.
        this.rating = JsonParser.getDouble(jObj, "rating", 0.0);
        this.feedback = JsonParser.getString(jObj, "feedback");
        this.user = new User(JsonParser.getObject(jObj, "user", new JSONObject()));
        this.categoryRatings = new CategoryRatingList(JsonParser.getArray(jObj, "company_category_ratings"));
    }

    public User getUser() {
        return user;
    }

    public CategoryRatingList getCategoryRatings() {
        return categoryRatings;
    }

    public String getFeedback() {
        return feedback;
    }

    /**
     * Compares the unboxed Double with 0, so 0.0 gives " -- " and 4.5 gives "4.5".
     */
    public String getRatingText() {
        if (rating == 0) {
            return " -- ";
        } else {
            return String.valueOf(rating);
        }
    }
}
