/*
 * Stores one spin wheel's wheel and arrow image URLs, its segment count, and whether the user has
 * played and won.
 */
package io.aida.plato.model;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public class SpinWheel extends JsonModel {

    private final String wheelImage;
    private final String arrowImage;
    private final int segments;
    private final boolean played;
    private final boolean winner;

    public SpinWheel(JSONObject json) {
        super(json.toString());
        wheelImage = JsonParser.getString(json, "wheel_image");
        arrowImage = JsonParser.getString(json, "arrow_image");
        // Segments falls back to 0 when missing. The played and winner flags fall back to false,
        // so a wheel built from an empty object looks unplayed.
        segments = JsonParser.getInt(json, "segments", 0);
        played = JsonParser.getBoolean(json, "is_played", false);
        winner = JsonParser.getBoolean(json, "is_winner", false);
    }

    public String getWheelImage() {
        return wheelImage;
    }

    public String getArrowImage() {
        return arrowImage;
    }

    public int getSegments() {
        return segments;
    }

    public boolean isPlayed() {
        return played;
    }

    public boolean isWinner() {
        return winner;
    }
}
