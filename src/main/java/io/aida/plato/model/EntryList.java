/*
 * A list of user fields built from a JSON array or from another collection. filterActive returns a
 * new list holding only the fields whose isVisible is true, and leaves this list unchanged.
 */
package io.aida.plato.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;

import io.aida.plato.util.collections.Filters;
import io.aida.plato.util.collections.Predicate;
import io.aida.plato.util.json.JsonParser;

public class EntryList extends ArrayList<UserField> {

    public EntryList() { }

    public EntryList(Collection<? extends UserField> c) {
        super(c);
    }

    public EntryList(JSONArray data) {
        for ( int i = 0; i < data.length(); i++ ) {
            add(new UserField(JsonParser.getObject(data, i)));
        }
    }

    public EntryList filterActive() {
        List<UserField> filtered =Filters.filter(this, new Predicate<UserField>() {
            @Override
            public boolean test(UserField o) {
                return o.isVisible();
            }
        });

        // The filtered result is wrapped in a new EntryList.
        return new EntryList(filtered);
    }
}
