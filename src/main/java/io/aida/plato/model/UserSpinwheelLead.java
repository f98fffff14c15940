/*
 * Holds the FormSubmission records parsed from a JSON array, one per element, in array order.
 */
package io.aida.plato.model;

import java.util.ArrayList;

import org.json.JSONArray;

import io.aida.plato.util.json.JsonParser;

public class UserSpinwheelLead extends ArrayList<FormSubmission> {

    public UserSpinwheelLead() {
    }

    public UserSpinwheelLead(JSONArray jsonArray) {
        for (int i = 0; i < jsonArray.length(); i++) {
            add(new FormSubmission(JsonParser.getObject(jsonArray, i)));
        }
    }
}
