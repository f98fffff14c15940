/*
 * A language entry with a code and a display name, read from a JSON object.
 */
package io.aida.plato.model;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public class LanguageItem extends JsonModel {

    private final String code;
    private final String name;

    public LanguageItem(JSONObject json) {
        super(json.toString());
        code = JsonParser.getString(json, "code");
        name = JsonParser.getString(json, "name");
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    /**
     * Case-insensitive code comparison, so "EN" matches "en"; an entry without a code, or a null
     * argument, gives false.
     */
    public boolean matches(String language) {
        return code != null && code.equalsIgnoreCase(language);
    }
}
