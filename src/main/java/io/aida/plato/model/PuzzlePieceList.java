/*
 * Builds the pieces of one puzzle from a JSON array, passing the puzzle to each piece, then sorts
 * them by current grid position. Both completion checks loop over the pieces and stop at the first
 * one not yet placed.
 */
package io.aida.plato.model;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;

import io.aida.plato.util.json.JsonParser;

public class PuzzlePieceList extends ArrayList<PuzzlePiece> {

    public PuzzlePieceList() {

    }

    public PuzzlePieceList(JSONArray jsonArray, Puzzle puzzle) {
        int pieceCount = jsonArray.length();
        for (int i = 0; i < pieceCount; i++)
            add(new PuzzlePiece(JsonParser.getObject(jsonArray, i), puzzle));
        // Sorts ascending by each piece's sortIndex, i.e. current row-major position.
        Collections.sort(this);
    }

    /**
     * False on the first unplaced piece; an empty list counts as complete.
     */
    public boolean isComplete() {
        for (PuzzlePiece p : this)
            if (!p.isPlaced())
                return false;
        return true;
    }


    /**
     * Same test as isComplete: true only when every piece is placed, and true for an empty list.
     */
    public boolean isSolved() {
        for (PuzzlePiece piece : this) {
            if (!piece.isPlaced()) {
                return false;
            }
        }
        return true;
    }
}
