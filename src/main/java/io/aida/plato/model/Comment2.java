/*
 * Represents one comment parsed from JSON, holding its text, author id and time. Comparisons order
 * comments by time, oldest first, and CommentList2 relies on this when it sorts.
 */
package io.aida.plato.model;

import io.aida.plato.util.json.JsonParser;

import java.util.Date;

import org.json.JSONObject;

public class Comment2 extends JsonModel implements Comparable {

    private final String text;
    private final String id;
    private final String userId;
    private final Date time;

    /**
     * Casts the argument, so comparing against anything other than a Comment2 throws
     * ClassCastException.
     */
    @Override
    public int compareTo(Object another) {
        return compareByTime((Comment2)another);
    }

    public Comment2(JSONObject jObj) {
        super(jObj.toString());
        // Text defaults to an empty string when the key is absent, unlike the other fields.
        this.text = JsonParser.getString(jObj, "text", "");
        this.id = JsonParser.getString(jObj, "id");
        this.userId = JsonParser.getString(jObj, "user_id");
        this.time = JsonParser.getDate(jObj, "time");
    }

    public String getText() {
        return text;
    }

    public Date getTime() {
        return time;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Returns -1 when this comment is earlier, 1 when it is later and 0 on equal times; this.time
     * must be non-null or equals throws.
     */
    public int compareByTime(Comment2 other) {
        if (this.time.equals(other.time)) {
            return 0;
        }

        return (this.time.before(other.time) ? -1 : 1);
    }
}
