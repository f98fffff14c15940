/*
 * Parses language settings: a default LanguageItem, a LanguageList of other languages and whether
 * anonymous use is allowed.
 */
package io.aida.plato.model;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public class LanguageConfig extends JsonModel {

    private final LanguageItem defaultLanguage;
    private final LanguageList otherLanguages;
    private final boolean anonymousAllowed;

    public LanguageConfig(JSONObject json) {
        super(json.toString());
        // An empty object is passed as the fallback for "default_language", and false is passed as
        // the default for anonymous use.
        defaultLanguage = new LanguageItem(JsonParser.getObject(json, "default_language", new JSONObject()));
        otherLanguages = new LanguageList(JsonParser.getArray(json, "other_languages"));
        anonymousAllowed = JsonParser.getBoolean(json, "anonymous_allowed", false);
    }

    public LanguageItem getDefaultLanguage() {
        return defaultLanguage;
    }

    public LanguageList getOtherLanguages() {
        return otherLanguages;
    }

    public boolean isAnonymousAllowed() {
        return anonymousAllowed;
    }
}
