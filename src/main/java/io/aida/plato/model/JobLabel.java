/*
 * Parses a named label value and optional colour settings from JSON; the background colour and
 * text background default to empty strings when absent. When displayed, a blank value is replaced
 * by the text the given StringResolver returns for the job.labels.no_data key.
 */
package io.aida.plato.model;

import org.json.JSONObject;

import io.aida.plato.activities.base.StringResolver;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.json.JsonParser;

public class JobLabel extends JsonModel {
    private final String name;
    private final String value;
    private final String backgroundColor;
    private final String textBackground;

    public JobLabel(JSONObject jsonObject) {
        super(jsonObject.toString());
        name = JsonParser.getString(jsonObject, "name");
        value = JsonParser.getString(jsonObject, "value");
        backgroundColor = JsonParser.getString(jsonObject, "background_color", "");
        textBackground = JsonParser.getString(jsonObject, "text_background", "");
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getTextBackground() {
        return textBackground;
    }

    public String getName() {
        return name;
    }

    /**
     * The resolver is called only when the value is blank; otherwise the raw value is returned.
     */
    public String getDisplayValue(StringResolver stringResolver) {
        if (StringUtils.isBlank(value)) {
            return stringResolver.getString("job.labels.no_data");
        }

        return value;
    }
}
