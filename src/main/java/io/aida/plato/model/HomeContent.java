/*
 * Parses a home-screen JSON object into a title, a cover ImageList from "cover" and one FeatureRef
 * per object in the "features" array, keeping the raw text through JsonModel.
 */
package io.aida.plato.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public class HomeContent extends JsonModel {

    private final String title;
    private final ImageList cover;
    /**
     * Filled only by the constructor; the getter hands out this same mutable list.
     */
    private final List<FeatureRef> featureRefs = new ArrayList<FeatureRef>();

    public HomeContent(JSONObject json) {
        super(json.toString());
        title = JsonParser.getString(json, "title");
        cover = new ImageList(JsonParser.getArray(json, "cover"));
        JSONArray refs = JsonParser.getArray(json, "features");
        // FeatureRef entries keep the order of the features array.
        for (int i = 0; i < refs.length(); i++) {
            featureRefs.add(new FeatureRef(JsonParser.getObject(refs, i)));
        }
    }

    public String getTitle() {
        return title;
    }

    public ImageList getCover() {
        return cover;
    }

    public List<FeatureRef> getFeatureRefs() {
        return featureRefs;
    }
}
