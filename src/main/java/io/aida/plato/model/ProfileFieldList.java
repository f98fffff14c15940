/*
 * A sorted collection of profile sections that lets callers treat the user-specific fields of all
 * sections as one flat list. countAll gives the length of that list, findAt maps a flat index to a
 * field, and indexAt maps it to the section that holds the field.
 */
package io.aida.plato.model;

import java.util.Collection;

import org.json.JSONArray;

import io.aida.plato.components.feed.SortedCollection;
import io.aida.plato.util.json.JsonParser;

public class ProfileFieldList extends SortedCollection<ProfileField2> {

    public ProfileFieldList() { }

    @Override public SortedCollection<ProfileField2> createEmpty() {
        return new ProfileFieldList(this);
    }

    public ProfileFieldList(Collection<? extends ProfileField2> c) {
        super(c);
    }

    public ProfileFieldList(JSONArray data) {
        for ( int i = 0; i < data.length(); i++ ) {
            add(new ProfileField2(JsonParser.getObject(data, i)));
        }
    }

    public int countAll(User u)
    {
        int count = 0;
        for ( ProfileField2 pf: this ) {
            count += pf.countFor(u);
        }
        return count;
    }

    /**
     * Subtracts each section's field count from the index until the index falls inside one
     * section. For example, with counts 2 and 3, index 3 gives the second section's field at
     * position 1.
     */
    public UserField findAt(int index, User u)
    {
        int carry = 0;
        for ( ProfileField2 pf: this ) {

            int ix = index - carry;
            if ( ix < pf.filterFor(u).size() ) {
                return pf.filterFor(u).get(ix);
            }

            carry += pf.filterFor(u).size();
        }

        // An index beyond the total returns null; indexAt returns -1 in the same case.
        return null;
    }

    public int indexAt(int index, User u)
    {
        int carry = 0;
        int pfIx = 0;

        for ( ProfileField2 pf: this ) {

            int ix = index - carry;
            if ( ix < pf.countFor(u) ) {
                return pfIx;
            }

            carry += pf.countFor(u);
            pfIx++;
        }

        return -1;
    }

}
