/*
 * Builds a typed list of Category2 models, one per JSON array element in array order with no
 * sorting; the no-argument form starts empty for callers that fill it, as SessionList does.
 */
package io.aida.plato.model;

import org.json.JSONArray;

import io.aida.plato.util.json.JsonParser;

public class CategoryList2 extends TypedList<Category2> {

    public CategoryList2() {
        super();
    }

    public CategoryList2(JSONArray jsonArray) {
        super();
        final int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            add(new Category2(JsonParser.getObject(jsonArray, i)));
        }
    }

}
