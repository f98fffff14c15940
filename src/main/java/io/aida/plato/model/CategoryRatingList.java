/*
 * A plain unsorted ArrayList of CategoryRating entries, filled in JSON array order by the array
 * constructor; the no-argument constructor leaves it empty.
 */
package io.aida.plato.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public class CategoryRatingList extends ArrayList<CategoryRating> {

    public CategoryRatingList() {
    }

    public CategoryRatingList(JSONArray jsonArray) {
        for(int i=0, n=jsonArray.length(); i<n; i++) {
            JSONObject jsonObject = JsonParser.getObject(jsonArray, i);
            add(new CategoryRating(jsonObject));
        }
    }

}
