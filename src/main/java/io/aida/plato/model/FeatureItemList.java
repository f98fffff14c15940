/*
 * Holds features sorted by their own ordering and answers lookups over them. getVisible drops
 * hidden top-level entries, and getAll flattens the tree with each parent before its children.
 * Lookups by id or type search that flattened tree, hidden entries included, while indexOf looks
 * only at the top level.
 */
package io.aida.plato.model;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;

import io.aida.plato.activities.base.StringResolver;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.json.JsonParser;

public class FeatureItemList extends ArrayList<Feature> {

    public FeatureItemList() {
    }

    public FeatureItemList(JSONArray jsonArray) {
        for (int i = 0; i < jsonArray.length(); i++) {
            add(new Feature(JsonParser.getObject(jsonArray, i)));
        }
        // Sorting relies on Feature's natural order; lists built by the other methods keep the
        // order in which they are filled.
        Collections.sort(this);
    }

    public FeatureItemList getVisible() {
        FeatureItemList visible = new FeatureItemList();
        for (Feature feature : this) {
            if (!feature.isHidden()) {
                visible.add(feature);
            }
        }
        return visible;
    }

    public FeatureItemList getAll() {
        FeatureItemList all = new FeatureItemList();
        for (Feature feature : this) {
            all.add(feature);
            // Recurses through sub-feature lists, so a parent A with children B and C yields A, B,
            // C before the next top-level entry.
            all.addAll(feature.getSubFeatures().getAll());
        }
        return all;
    }

    public FeatureItemList resolve(StringResolver resolver) {
        FeatureItemList resolved = new FeatureItemList();
        // Only visible top-level features are rebuilt; hidden ones are left out of the result.
        for (Feature feature : getVisible()) {
            String name = resolver.getString(feature.getName());
            // The resolver's string replaces the name unless it is empty, in which case the
            // original name stays; all other fields are copied unchanged.
            resolved.add(new Feature(feature.getId(), feature.getPosition(), feature.getFeatureType(),
                    StringUtils.isEmpty(name) ? feature.getName() : name, feature.getSubFeatures(), feature.getColor(),
                    feature.getIcon(), feature.isHidden(), feature.getConfig()));
        }
        return resolved;
    }

    public Feature findById(String id) {
        // Searches nested features too; the first match in parent-first order wins.
        for (Feature feature : getAll()) {
            if (feature.getId().equals(id)) {
                return feature;
            }
        }
        return null;
    }

    public Feature findByType(String type) {
        for (Feature feature : getAll()) {
            if (feature.isType(type)) {
                return feature;
            }
        }
        return null;
    }

    public int indexOf(String featureId) {
        // Positions refer to this list only, so a nested feature's id gives -1.
        for (int i = 0; i < size(); i++) {
            if (get(i).getId().equals(featureId)) {
                return i;
            }
        }
        return -1;
    }

    public boolean isChatEnabled() {
        // A Connect feature anywhere in the tree counts, even one marked hidden.
        return findByType("Connect") != null;
    }

    public boolean isStandingEnabled() {
        return findByType("Leaderboard") != null;
    }
}
