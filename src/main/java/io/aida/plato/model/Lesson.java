/*
 * One lesson parsed from JSON: id, title, a position used for ordering, a cover ImageList and its
 * items, which LessonItemCollection sorts by position.
 */
package io.aida.plato.model;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public class Lesson extends JsonModel implements Comparable {

    private final String id;
    private final String title;
    private final int position;
    private final ImageList cover;
    private final LessonItemCollection items;

    public Lesson(JSONObject json) {
        super(json.toString());
        id = JsonParser.getString(json, "id");
        title = JsonParser.getString(json, "title");
        // 0 is passed as the default position, so lessons without one sort together.
        position = JsonParser.getInt(json, "position", 0);
        cover = new ImageList(JsonParser.getArray(json, "cover"));
        items = new LessonItemCollection(JsonParser.getArray(json, "lesson_items"));
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public ImageList getCover() {
        return cover;
    }

    /**
     * True when the cover list holds at least one image.
     */
    public boolean hasCover() {
        return !cover.isEmpty();
    }

    public LessonItemCollection getItems() {
        return items;
    }

    @Override
    public int compareTo(Object another) {
        // Orders lessons by ascending position; positions 2 and 5 give 2 - 5 = -3, so the lesson
        // at 2 sorts first.
        return position - ((Lesson) another).position;
    }
}
