/*
 * Holds an id and a name read from JSON; only the id has a getter.
 */
package io.aida.plato.model;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public class NamedId extends JsonModel {

    private final String id;
    private final String name;

    public NamedId(JSONObject data) {
        super(data.toString());

        this.id = JsonParser.getString(data, "id");
        this.name = JsonParser.getString(data, "name");
    }

    public String getId() {
        return id;
    }
}
