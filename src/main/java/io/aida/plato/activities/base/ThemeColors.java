/*
 * Snapshot of a theme's colour settings parsed from JSON. The constructor reads thirteen keys once
 * through JsonParser.getString into final string fields. The getters only return those fields, so
 * later edits to the JSON object are not reflected. The full JSON text is also handed to
 * JsonModel.
 */
package io.aida.plato.activities.base;

import io.aida.plato.model.JsonModel;
import io.aida.plato.util.json.JsonParser;

import org.json.JSONObject;

public class ThemeColors extends JsonModel {

    private final String primaryColor;
    private final String primaryDarkColor;
    private final String secondaryColor;
    private final String tabColor;
    private final String background1Color;
    private final String background2Color;
    private final String backgroundImageUrl;
    private final String cardColor;
    private final String textPrimaryColor;
    private final String textSecondaryColor;
    private final String textBackgroundColor;
    private final String textCardColor;
    private final String textTabColor;

    /**
     * Snake_case JSON keys map to fields; for example, "primary_dark" fills primaryDarkColor and
     * "text_card" fills textCardColor. A missing key leaves whatever JsonParser.getString returns
     * for it.
     */
    public ThemeColors(JSONObject json) {

        // The parent gets the serialised text before any field is read. json must be non-null, or
        // toString throws NullPointerException.
        super(json.toString());
        primaryColor = JsonParser.getString(json, "primary");
        primaryDarkColor = JsonParser.getString(json, "primary_dark");
        secondaryColor = JsonParser.getString(json, "secondary");
        tabColor = JsonParser.getString(json, "tab");
        background1Color = JsonParser.getString(json, "background1");
        background2Color = JsonParser.getString(json, "background2");
        // This entry holds an image URL rather than a colour, although it sits among the colour
        // fields.
        backgroundImageUrl = JsonParser.getString(json, "background_image_url");
        cardColor = JsonParser.getString(json, "card");
        textPrimaryColor = JsonParser.getString(json, "text_primary");
        textSecondaryColor = JsonParser.getString(json, "text_secondary");
        textBackgroundColor = JsonParser.getString(json, "text_background");
        textCardColor = JsonParser.getString(json, "text_card");
        textTabColor = JsonParser.getString(json, "text_tab");
    }

    /**
     * The getters return the raw strings unchanged, and callers convert them into colour values.
     */
    public String getPrimaryColor() {
        return primaryColor;
    }

    public String getSecondaryColor() {
        return secondaryColor;
    }

    public String getPrimaryDarkColor() {
        return primaryDarkColor;
    }

    public String getBackground1Color() {
        return background1Color;
    }

    public String getTabColor() {
        return tabColor;
    }

    public String getBackground2Color() {
        return background2Color;
    }

    public String getBackgroundImageUrl() {
        return backgroundImageUrl;
    }

    public String getTextTabColor() {
        return textTabColor;
    }

    public String getCardColor() {
        return cardColor;
    }


    public String getTextPrimaryColor() {
        return textPrimaryColor;
    }

    public String getTextSecondaryColor() {
        return textSecondaryColor;
    }

    public String getTextBackgroundColor() {
        return textBackgroundColor;
    }

    public String getTextCardColor() {
        return textCardColor;
    }

}
