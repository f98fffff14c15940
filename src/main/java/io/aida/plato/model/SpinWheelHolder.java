/*
 * Wraps a JSON array and exposes its first element as a SpinWheel.
 */
package io.aida.plato.model;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public class SpinWheelHolder extends JsonModel {

    private final SpinWheel spinWheel;

    public SpinWheelHolder() {
        this(new JSONArray());
    }

    public SpinWheelHolder(JSONArray jsonArray) {
        super(jsonArray.toString());
        // An empty array yields a SpinWheel built from an empty JSONObject, so getSpinWheel never
        // returns null.
        spinWheel = new SpinWheel(jsonArray.length() == 0 ? new JSONObject() : JsonParser.getObject(jsonArray, 0));
    }

    public SpinWheel getSpinWheel() {
        return spinWheel;
    }
}
