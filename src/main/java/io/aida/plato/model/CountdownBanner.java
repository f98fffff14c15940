/*
 * Holds a banner background string, a countdown target date and a colour string, all read from
 * JSON.
 */
package io.aida.plato.model;

import io.aida.plato.util.json.JsonParser;

import java.util.Date;

import org.json.JSONObject;

public class CountdownBanner extends JsonModel {

    private final String backgroundUrl;
    private final Date countdown;
    private final String countdownColor;

    public CountdownBanner(JSONObject jObj) {
        super(jObj.toString());
        // Missing strings default to empty and a missing countdown to null, so callers must check
        // getCountdown for null.
        this.backgroundUrl = JsonParser.getString(jObj, "background_url", "");
        this.countdown = JsonParser.getDate(jObj, "countdown", (Date) null);
        this.countdownColor = JsonParser.getString(jObj, "countdown_color", "");
    }

    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    public Date getCountdown() {
        return countdown;
    }

    public String getCountdownColor() {
        return countdownColor;
    }
}
