/*
 * Stores a titled group of sponsors plus an integer position that sets the order of sections in
 * SponsorList.
 */
package io.aida.plato.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public class SponsorSection extends JsonModel implements Comparable {

    private final String title;
    private final int position;
    private final List<Sponsor> sponsors = new ArrayList<Sponsor>();

    public SponsorSection(JSONObject json) {
        super(json.toString());
        title = JsonParser.getString(json, "title");
        // Position falls back to 0, so sections without it sort together at 0.
        position = JsonParser.getInt(json, "position", 0);
        JSONArray array = JsonParser.getArray(json, "sponsors");
        for (int i = 0; i < array.length(); i++) {
            sponsors.add(new Sponsor(JsonParser.getObject(array, i)));
        }
    }

    public String getTitle() {
        return title;
    }

    public List<Sponsor> getSponsors() {
        return sponsors;
    }

    @Override
    public int compareTo(Object another) {
        // Sorts in ascending order of position: 5 against 2 gives 3, so the first section comes
        // after. Equal positions give 0.
        return position - ((SponsorSection) another).position;
    }
}
