/*
 * One ranked section read from JSON, with a title, content (empty by default) and a position that
 * serves as its rank. Its nested items come from the array whose key is the given prefix followed
 * by "_sections", so one class can read several kinds of nested sections.
 */
package io.aida.plato.model;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public class Section extends RankedItem<Section> {
    private String keyPrefix;
    private final String title;
    private final String content;
    private final int position;
    private final InfoItemList questions;

    public Section(JSONObject json, String keyPrefix) {
        super(json.toString());
        this.keyPrefix = keyPrefix;
        this.title = JsonParser.getString(json, "title");
        this.content = JsonParser.getString(json, "content", "");
        this.position = JsonParser.getInt(json, "position", 0);
        // The array key is built from the prefix. For example, the prefix "help" reads the
        // "help_sections" array.
        this.questions = new InfoItemList(JsonParser.getArray(json, keyPrefix + "_sections"));
    }

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int getRank() {
        return position;
    }

    public InfoItemList getSections() {
        return this.questions;
    }

    /**
     * True only when the nested list read from the prefixed array has at least one item.
     */
    public boolean hasSections() {
        return getSections().size() > 0;
    }

    public String getKeyPrefix() {
        return keyPrefix;
    }
}
