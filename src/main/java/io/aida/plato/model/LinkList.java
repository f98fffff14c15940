/*
 * A list of links parsed from a JSON array. getSingle returns the only link when exactly one
 * exists, and null when there are none or several.
 */
package io.aida.plato.model;

import java.util.ArrayList;

import org.json.JSONArray;

import io.aida.plato.util.json.JsonParser;

public class LinkList extends ArrayList<Link> {

    public LinkList() { }

    public LinkList(JSONArray data) {
        for ( int i = 0; i < data.length(); i++ ) {
            add(new Link(JsonParser.getObject(data, i)));
        }
    }

    public Link getSingle() {
        if ( size() == 1 ) {
            return get(0);
        } else {
            return null;
        }
    }
}
