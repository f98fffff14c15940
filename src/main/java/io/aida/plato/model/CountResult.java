/*
 * Reads a single total count from a JSON response, defaulting to 0 when the total field is absent.
 */
package io.aida.plato.model;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public class CountResult extends JsonModel {

    private final int total;

    public CountResult(JSONObject data) {
        super(data.toString());

        total = JsonParser.getInt(data, "total", 0);
    }

    public int getTotal() {
        return total;
    }

}
