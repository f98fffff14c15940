/*
 * A SortedCollection of Survey2 entries parsed from a JSON array, with lookup of one survey by
 * identity and a flattened list of every survey's audio URLs.
 */
package io.aida.plato.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;

import io.aida.plato.components.feed.SortedCollection;
import io.aida.plato.util.json.JsonParser;

public class ItemList3 extends SortedCollection<Survey2> {

    public ItemList3() {
    }

    public ItemList3(Collection<? extends Survey2> collection) {
        super(collection);
    }

    public ItemList3(JSONArray jsonArray) {
        for (int i = 0; i < jsonArray.length(); i++) {
            add(new Survey2(JsonParser.getObject(jsonArray, i)));
        }
    }

    /**
     * Linear scan in iteration order; returns the first survey whose identity equals the argument,
     * or null when none matches.
     */
    public Survey2 findSurvey(String identity) {
        for (Survey2 survey : this) {
            if (survey.getIdentity().equals(identity)) {
                return survey;
            }
        }
        return null;
    }

    /**
     * Concatenates each survey's audio URLs in iteration order; duplicates across surveys are
     * kept.
     */
    public List<String> audioLinks() {
        List<String> links = new ArrayList<String>();
        for (Survey2 survey : this) {
            links.addAll(survey.getAudioUrls());
        }
        return links;
    }

    @Override
    public SortedCollection<Survey2> createEmpty() {
        return new ItemList3(this);
    }
}
