/*
 * Models a jigsaw-style puzzle from JSON: grid width and height, title, description, cover images,
 * closed flag, time and its pieces. Pieces are built last and receive this puzzle, because each
 * piece reads getWidth while it is being constructed. Puzzles order newest first by time.
 */
package io.aida.plato.model;

import java.util.Date;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public class Puzzle extends JsonModel implements Comparable {

    private final String id;
    private final int width;
    private final int height;
    private final String title;
    private final String description;
    private final ImageList cover;
    private final boolean closed;
    private final Date time;
    private final PuzzlePieceList pieces;

    public Puzzle(JSONObject jsonObj) {
        super(jsonObj.toString());
        id = JsonParser.getString(jsonObj, "id");
        // Width and height default to 6 when the keys are absent.
        width = JsonParser.getInt(jsonObj, "width", 6);
        height = JsonParser.getInt(jsonObj, "height", 6);
        title = JsonParser.getString(jsonObj, "title");
        description = JsonParser.getString(jsonObj, "description");
        cover = new ImageList(JsonParser.getArray(jsonObj, "cover"));
        closed = JsonParser.getBoolean(jsonObj, "is_closed", false);
        time = JsonParser.getDate(jsonObj, "time");
        // Must stay after width is assigned; PuzzlePiece computes its index from puzzle.getWidth()
        // in its constructor.
        pieces = new PuzzlePieceList(JsonParser.getArray(jsonObj, "puzzle_pieces"), this);
    }

    public String getTitle() {
        return title;
    }

    public ImageList getCover() {
        return cover;
    }

    public boolean isClosed() {
        return closed;
    }

    public String getId() {
        return id;
    }

    /**
     * A puzzle counts as solvable only when it has at least one cover image.
     */
    public boolean isSolvable() {
        return !cover.isEmpty();
    }

    public int getWidth() {
        return width;
    }

    public PuzzlePieceList getPieces() {
        return pieces;
    }

    @Override
    public int compareTo(Object o) {
        // Casts directly, so comparing with anything other than a Puzzle throws
        // ClassCastException.
        return compareTime((Puzzle) o);
    }

    /**
     * Newer puzzles sort first: an earlier time returns 1, a later one -1.
     */
    public int compareTime(Puzzle puzzle) {
        if (time.equals(puzzle.time)) {
            return 0;
        } else {
            return (time.before(puzzle.time) ? 1 : -1);
        }
    }
}
