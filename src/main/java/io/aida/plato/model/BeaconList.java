/*
 * Builds a list of Beacon objects from a JSON array in array order. The no-argument constructor
 * gives an empty list.
 */
package io.aida.plato.model;

import io.aida.plato.util.json.JsonParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BeaconList extends ArrayList<Beacon> {

    public BeaconList() {

    }

    public BeaconList(JSONArray array) {
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = JsonParser.getObject(array, i);
            this.add(new Beacon(obj));
        }
    }

}
