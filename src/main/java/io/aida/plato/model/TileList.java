/*
 * Builds a SortedCollection of Tile objects from a JSON array, one tile per element in array
 * order.
 */
package io.aida.plato.model;

import io.aida.plato.components.feed.SortedCollection;
import io.aida.plato.util.json.JsonParser;

import org.json.JSONArray;
import org.json.JSONObject;

public class TileList extends SortedCollection<Tile> {

    public TileList() {

    }

    /**
     * Despite the name, this returns a new TileList that holds every tile from this one.
     */
    public SortedCollection<Tile> createEmpty() {
        TileList tiles = new TileList();
        tiles.addAll(this);
        return tiles;
    }

    public TileList(JSONArray array) {
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = JsonParser.getObject(array, i);
            this.add(new Tile(obj));
        }
    }

}
