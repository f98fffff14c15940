/*
 * Holds sponsor sections sorted by their position value and addresses the sponsors inside them
 * with one flat index across all sections. That index runs through each section's sponsors in
 * turn, so the counting and lookup methods must walk the sections in the same sorted order.
 */
package io.aida.plato.model;

import java.util.Collection;
import java.util.Collections;

import org.json.JSONArray;

import io.aida.plato.components.feed.SortedCollection;
import io.aida.plato.util.json.JsonParser;

public class SponsorList extends SortedCollection<SponsorSection> {

    public SponsorList() {
    }

    public SponsorList(Collection<? extends SponsorSection> collection) {
        super(collection);
    }

    public SponsorList(JSONArray jsonArray) {
        for (int i = 0; i < jsonArray.length(); i++) {
            add(new SponsorSection(JsonParser.getObject(jsonArray, i)));
        }
        // The list is sorted once after all sections are added, using SponsorSection.compareTo.
        Collections.sort(this);
    }

    public int getSponsorCount() {
        int count = 0;
        for (SponsorSection section : this) {
            // Adds up every section's sponsor count. Sections with no sponsors add 0 but still
            // take part in the index walk.
            count += section.getSponsors().size();
        }
        return count;
    }

    // Index of the section holding the sponsor at the given position
    public int getIdAt(int position) {
        // Subtracts each section's size until the position fits. With sizes 2 and 3, position 3
        // becomes 1 in section 1, which is returned. Past the end the result is -1. The position
        // is expected to be 0 or more.
        for (int i = 0; i < size(); i++) {
            int count = get(i).getSponsors().size();
            if (position < count) {
                return i;
            }
            position -= count;
        }
        return -1;
    }

    public Sponsor getSponsorAt(int position) {
        for (SponsorSection section : this) {
            int count = section.getSponsors().size();
            // Same walk as getIdAt: sizes 2 and 3 with position 3 return the second sponsor of
            // section 1. Past the end the result is null.
            if (position < count) {
                return section.getSponsors().get(position);
            }
            position -= count;
        }
        return null;
    }

    @Override
    public SortedCollection<SponsorSection> createEmpty() {
        return new SponsorList(this);
    }
}
