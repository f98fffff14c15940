/*
 * Parses a titled block of content. Its "position" serves as its rank, so lists of these items are
 * ordered by position through RankedItem's comparison.
 */
package io.aida.plato.model;

import io.aida.plato.util.json.JsonParser;

import org.json.JSONObject;

public class InfoItem extends RankedItem<InfoItem> {

    private final String title;
    private final String content;
    private final int position;

    public InfoItem(JSONObject jsonObject) {
        super(jsonObject.toString());
        title = JsonParser.getString(jsonObject, "title");
        content = JsonParser.getString(jsonObject, "content");
        // A missing position gives 0, so all unpositioned items share the same rank.
        position = JsonParser.getInt(jsonObject, "position", 0);
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    @Override
    public int getRank() {
        return position;
    }

}
