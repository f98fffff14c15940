/*
 * A tracked item keyed by the item_id of the submitted form, read from JSON.
 */
package io.aida.plato.model;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public class FormSubmission extends TrackedItem {

    private final String itemId;

    public FormSubmission(JSONObject json) {
        super(json.toString());
        itemId = JsonParser.getString(json, "item_id");
    }

    @Override
    public String getKey() {
        return itemId;
    }
}
