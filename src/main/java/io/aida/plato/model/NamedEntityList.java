/*
 * A list of id-and-name entities, created empty, copied from another collection, or built by
 * parsing each object of a JSON array in order.
 */
package io.aida.plato.model;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;

import io.aida.plato.util.json.JsonParser;

public class NamedEntityList extends ArrayList<NamedEntity> {

    public NamedEntityList() { }

    public NamedEntityList(Collection<? extends NamedEntity> c) {
        super(c);
    }

    public NamedEntityList(JSONArray data) {
        for ( int i = 0; i < data.length(); i++ ) {
            add(new NamedEntity(JsonParser.getObject(data, i)));
        }
    }
}
