/*
 * Builds a business record from one JSON object: text fields, coordinates and rating, plus nested
 * documents, categories, users and cover images, and a product gallery built from the object's
 * gallery_items array. After parsing, the constructor links each parsed user back to this
 * business, so users and businesses refer to each other. Businesses sort by the first letter of
 * their name and filter by a case-insensitive name search. Two label methods turn the rating count
 * into display text.
 */
package io.aida.plato.model;

import java.util.UUID;

import org.json.JSONObject;

import io.aida.plato.util.StringUtils;
import io.aida.plato.util.json.JsonBuilder;
import io.aida.plato.util.json.JsonParser;

public class Business extends JsonModel implements Searchable, Comparable {

    private final String id;
    private final String name;
    private final UserList users;
    private final CategoryList categories;
    private final String about;
    private final String web;
    private final String logoUrl;
    private final String address;

    private final Double latitude;
    private final Double longitude;

    private final String email;
    private final String phone;
    private final Gallery2 products;
    private final DocumentList documents;

    private final Double rating;
    private final int ratingCount;
    private final ImageList cover;

    /**
     * Casts to Business, so comparing against any other type throws ClassCastException.
     */
    @Override
    public int compareTo(Object another) {
        return compareByName((Business) another);
    }

    public Business(JSONObject jsonObj) {
        super(jsonObj.toString());

        // Display fields pass an empty-string default; id, logo_url and the coordinates are read
        // without one.
        name = JsonParser.getString(jsonObj, "name", "");
        about = JsonParser.getString(jsonObj, "about", "");
        phone = JsonParser.getString(jsonObj, "phone", "");
        email = JsonParser.getString(jsonObj, "email", "");
        id = JsonParser.getString(jsonObj, "id");

        web = JsonParser.getString(jsonObj, "web", "");
        address = JsonParser.getString(jsonObj, "address", "");

        latitude = JsonParser.getDouble(jsonObj, "lat");
        longitude = JsonParser.getDouble(jsonObj, "lng");

        rating = JsonParser.getDouble(jsonObj, "rating", 0.0);
        ratingCount = JsonParser.getInt(jsonObj, "rating_count", 0);

        // Products are wrapped into a gallery of their own
        JSONObject jsonObj2 = new JsonBuilder().put("id", UUID.randomUUID().toString()).put("title", "products").put("gallery_items", JsonParser.getArray(jsonObj, "gallery_items")).build();
        // The wrapper gets a fresh random UUID on every parse, so parsing the same JSON twice
        // gives product galleries with different ids.
        products = new Gallery2(jsonObj2);

        documents = new DocumentList(JsonParser.getArray(jsonObj, "documents"));

        categories = new CategoryList(JsonParser.getArray(jsonObj, "categories"));
        logoUrl = JsonParser.getString(jsonObj, "logo_url");
        users = new UserList(JsonParser.getArray(jsonObj, "users"));
        cover = new ImageList(JsonParser.getArray(jsonObj, "cover"));

        // Runs last so that each user's companies list receives a business whose fields are all
        // assigned; it changes the User objects held in users.
        for(User user : users)
            user.getCompanies().add(this);

    }

    public String getRatingLabel() {
        // Checks ratingCount, not rating: with no ratings it shows " -- " even if a rating value
        // is present, and otherwise 4.5 prints as "4.5".
        return ratingCount == 0 ? " -- " : String.valueOf(rating);
    }

    public CategoryList getCategories() {
        return categories;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public DocumentList getDocuments() {
        return documents;
    }

    public Gallery2 getProducts() {
        return products;
    }

    public UserList getUsers() {
        return users;
    }

    public String getAddress() {
        return address;
    }

    public String getId() {
        return id;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public ImageList getCover() {
        return cover;
    }

    public String getWeb() {
        return web;
    }

    public String getName() {
        return name;
    }

    public String getAbout() {
        return about;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getReviewCountLabel() {

        // Picks the wording by count: 0 gives the no-review text, 1 the singular form, and 3 gives
        // "Based on 3 reviews".
        if (ratingCount == 0)
            return "No Review yet";
        if (ratingCount == 1)
            return "Based on 1 review";
        return "Based on " + ratingCount + " reviews";

    }

    public int compareByName(Business another) {
        // Orders only by the upper-cased first character, so "apple" and "Avocado" compare equal;
        // an empty name uses char 0 and sorts before any letter. The result is always -1, 0 or 1.
        char c0 = getName().isEmpty() ? 0 : getName().toUpperCase().charAt(0);
        char c1 = another.getName().isEmpty() ? 0 : another.getName().toUpperCase().charAt(0);
        if (c0 == c1)
            return 0;
        return (c0 < c1) ? -1 : 1;
    }

    @Override
    public boolean matches(String query) {
        // An empty query matches every business; otherwise the name must contain the query,
        // ignoring case, so "caf" matches "Blue Cafe".
        return StringUtils.isEmpty(query) || getName().toLowerCase().contains(query.toLowerCase());
    }

}
