/*
 * Records moves on a puzzle as a tracked item keyed by puzzle_id, keeping the raw JSON through
 * TrackedItem.
 */
package io.aida.plato.model;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public class PuzzleMove extends TrackedItem {

    private final String puzzleId;
    private final int moves;

    public PuzzleMove(JSONObject jsonObj) {
        super(jsonObj.toString());
        puzzleId = JsonParser.getString(jsonObj, "puzzle_id");
        // A missing "moves" key gives -1.
        moves = JsonParser.getInt(jsonObj, "moves", -1);
    }

    @Override
    public String getKey() {
        return puzzleId;
    }
}
