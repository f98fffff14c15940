package io.aida.plato.model;

import java.util.Collection;
import java.util.Collections;

import org.json.JSONArray;

import io.aida.plato.components.feed.SortedCollection;
import io.aida.plato.util.json.JsonParser;

public class PuzzleList extends SortedCollection<Puzzle> {

    public PuzzleList() {

    }

    @Override
    public SortedCollection<Puzzle> createEmpty() {
        // Returns a sorted copy that holds the same puzzles.
        return new PuzzleList(this);
    }

    public PuzzleList(Collection<? extends Puzzle> c) {
        super(c);
        Collections.sort(this);
    }

    /**
     * Sorted after parsing, newest first, so the list order can differ from the array order.
     */
    public PuzzleList(JSONArray jsonArray) {
        int pollCount = jsonArray.length();
        for (int i = 0; i < pollCount; i++)
            add(new Puzzle(JsonParser.getObject(jsonArray, i)));
        Collections.sort(this);
    }

    /**
     * finds a puzzle in the list
     * @param id the id of the puzzle
     * @return the puzzle found, null if no puzzle found
     */
    public Puzzle findPuzzleById(String id) {
        for (Puzzle puzzle : this) {
            if (puzzle.getId().equals(id)) {
                return puzzle;
            }
        }
        return null;
    }
}
