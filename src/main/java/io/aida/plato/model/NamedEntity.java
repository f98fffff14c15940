/*
 * Pairs an id with a name, both read as strings from a JSON object and exposed unchanged.
 */
package io.aida.plato.model;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public class NamedEntity extends JsonModel {

    private final String id;
    private final String name;

    public NamedEntity(JSONObject data) {
        super(data.toString());

        id = JsonParser.getString(data, "id");
        name = JsonParser.getString(data, "name");
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
