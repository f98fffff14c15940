/*
 * Holds one beacon entry read from JSON, keeping the raw JSON through JsonModel along with its id,
 * name, major and minor numbers, uuid and identifier.
 */
package io.aida.plato.model;

import io.aida.plato.util.json.JsonParser;

import org.json.JSONObject;

public class Beacon extends JsonModel {

    private final String id;
    private final String name;
    private final int major;
    private final int minor;
    private final String uuid;
    private final String identifier;

    public Beacon(JSONObject obj) {
        super(obj.toString());
        this.id = JsonParser.getString(obj, "id");
        this.name = JsonParser.getString(obj, "name");
        // If major or minor is missing, it defaults to 0.
        this.major = JsonParser.getInt(obj, "major", Integer.valueOf(0));
        this.minor = JsonParser.getInt(obj, "minor", Integer.valueOf(0));
        this.uuid = JsonParser.getString(obj, "uuid");
        this.identifier = JsonParser.getString(obj, "identifier");
    }
}
