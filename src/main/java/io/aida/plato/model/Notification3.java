/*
 * Builds a notification from its JSON object, keeping the raw string in the superclass and copying
 * identity, time, an optional slideshow, an optional local notification, likes and the comment
 * count into fields. Absent likes and comments are replaced by a built object with count 0, so
 * both counts are 0 rather than failing. Because getRank returns a fixed value, ordering through
 * RankedItem treats any two notifications as equal.
 */
package io.aida.plato.model;

import java.util.Date;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonBuilder;
import io.aida.plato.util.json.JsonParser;

public class Notification3 extends RankedItem<Notification3> implements Avatarable {

    private final Date time;
    private final String identity;
    private final FeatureContent slideshow;
    private final PlatoNotification localNotification;
    private final Likes likes;
    private final int commentCount;

    public Notification3(JSONObject jsonObj) {
        super(jsonObj.toString());
        identity = JsonParser.getString(jsonObj, "identity", "");
        time = JsonParser.getDate(jsonObj, "time");
        // The slideshow object is looked up once for the null test and again to build it; with no
        // "slideshow" key the field stays null, and callers such as ScheduledFeature.getTitle
        // depend on it being set.
        slideshow = JsonParser.getObject(jsonObj, "slideshow", (JSONObject) null) == null ? null : new FeatureContent(JsonParser.getObject(jsonObj, "slideshow", (JSONObject) null));
        localNotification = JsonParser.getObject(jsonObj, "local_notification", (JSONObject) null) == null ? null : new PlatoNotification(JsonParser.getObject(jsonObj, "local_notification", (JSONObject) null));
        // A missing "likes" object falls back to {"count":0}, so likes is never null and
        // getLikesCount returns 0.
        likes = new Likes(JsonParser.getObject(jsonObj, "likes", new JsonBuilder().put("count", 0).build()));
        JSONObject comments = JsonParser.getObject(jsonObj, "comments", new JsonBuilder().put("count", 0).build());
        commentCount = JsonParser.getInt(comments, "count", 0);
    }

    public PlatoNotification getLocalNotification() {
        return localNotification;
    }

    @Override
    public int getLikesCount() {
        return likes.getCount();
    }

    public Date getTime() {
        return time;
    }

    public FeatureContent getSlideshow() {
        return slideshow;
    }

    @Override
    public int getRank() {
        // Every notification has rank 0, so compareRank gives 0 for any pair.
        return 0;
    }

    @Override
    public int getCommentsCount() {
        return commentCount;
    }

    @Override
    public UserList getTopLikers() {
        // Returns a new empty list on each call.
        return new UserList();
    }

    @Override
    public String getIdentity() {
        return identity;
    }
}
