/*
 * Models one puzzle piece with its image, its current grid cell (x, y) and its correct cell
 * (realx, realy). Both cells are flattened to row-major indexes using the owning puzzle's width,
 * pieces sort by current index, and a piece is placed when the two indexes match.
 */
package io.aida.plato.model;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public class PuzzlePiece extends JsonModel implements Comparable {

    private final String id;
    private final String imageUrl;
    private final int realX;
    private final int realY;
    private final int x;
    private final int y;

    /**
     * Public and mutable; it holds the current cell as a row-major index, and isPlaced compares
     * against it.
     */
    public int sortIndex;
    private Puzzle puzzle;

    public PuzzlePiece(JSONObject jsonObj, Puzzle puzzle) {
        super(jsonObj.toString());
        id = JsonParser.getString(jsonObj, "id");
        imageUrl = JsonParser.getString(jsonObj, "image_url");
        realX = JsonParser.getInt(jsonObj, "realx", 0);
        realY = JsonParser.getInt(jsonObj, "realy", 0);
        x = JsonParser.getInt(jsonObj, "x", 0);
        y = JsonParser.getInt(jsonObj, "y", 0);
        // Row-major index: with width 6, x = 2 and y = 1 this gives 8.
        sortIndex = puzzle.getWidth() * y + x;
        this.puzzle = puzzle;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Ascending by sortIndex, so pieces order by current position in the grid.
     */
    public int compareIndex(PuzzlePiece puzzlePiece) {
        int otherIndex = puzzlePiece.sortIndex;
        if (sortIndex == otherIndex) {
            return 0;
        } else {
            return (sortIndex < otherIndex) ? -1 : 1;
        }
    }

    @Override
    public int compareTo(Object o) {
        return compareIndex((PuzzlePiece) o);
    }

    public boolean isPlaced() {
        return sortIndex == getTargetIndex();
    }

    public int getTargetIndex() {
        // Same formula on the correct cell; with width 6, realX = 2 and realY = 1 the target is 8,
        // and a piece at index 8 counts as placed.
        return  puzzle.getWidth() * realY + realX;
    }
}
