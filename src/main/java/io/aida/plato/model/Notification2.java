/*
 * One activity notification parsed from JSON: text, time, an optional link, a kind string, lists
 * of likers, commenters and posters, and like and comment counts. Notifications compare newest
 * first, and equality and hash code both come from the full JSON text.
 */
package io.aida.plato.model;

import java.util.Date;

import org.json.JSONObject;

import io.aida.plato.util.StringUtils;
import io.aida.plato.util.json.JsonParser;

public class Notification2 extends JsonModel implements Comparable {

    private final String id;
    private final String text;
    private final Date time;
    private final String linkUrl;
    /**
     * Compared against "like", "comment" and "new_post" by the is-methods; any other value makes
     * all three false.
     */
    private final String kind;
    private final UserList likers;
    private final UserList commenters;
    private final UserList posters;
    private final int likesCount;
    private final int commentsCount;

    public Notification2(JSONObject json) {
        super(json.toString());
        id = JsonParser.getString(json, "id");
        text = JsonParser.getString(json, "text");
        time = JsonParser.getDate(json, "time");
        linkUrl = JsonParser.getString(json, "link_url");
        kind = JsonParser.getString(json, "kind");
        likers = new UserList(JsonParser.getArray(json, "likers"));
        commenters = new UserList(JsonParser.getArray(json, "commenters"));
        posters = new UserList(JsonParser.getArray(json, "posters"));
        likesCount = JsonParser.getInt(json, "likes_count", 0);
        commentsCount = JsonParser.getInt(json, "comments_count", 0);
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public Date getTime() {
        return time;
    }

    public ResourceUri getResourceUri() {
        // An empty link_url yields null rather than a ResourceUri, so callers must check before
        // using it.
        return StringUtils.isEmpty(linkUrl) ? null : new ResourceUri(linkUrl);
    }

    public boolean isLike() {
        return "like".equals(kind);
    }

    public boolean isComment() {
        return "comment".equals(kind);
    }

    public boolean isNewPost() {
        return "new_post".equals(kind);
    }

    public UserList getLikers() {
        return likers;
    }

    public UserList getCommenters() {
        return commenters;
    }

    public UserList getPosters() {
        return posters;
    }

    public int getLikesCount() {
        return likesCount;
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    @Override
    public int compareTo(Object another) {
        Notification2 other = (Notification2) another;
        // When either time is missing the pair compares as equal.
        if (time == null || other.time == null) {
            return 0;
        }
        // Arguments are swapped to order descending: this at 10:00 against another at 11:00 gives
        // a positive result, so the later one comes first.
        return other.time.compareTo(time);
    }

    @Override
    public boolean equals(Object o) {
        // Uses instanceof plus the JSON text, so a subclass with identical JSON can be equal,
        // unlike the exact-class check in JsonModel.
        return o instanceof Notification2 && toString().equals(o.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }
}
