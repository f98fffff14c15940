/*
 * Holds one story parsed from JSON: title, content, cover images, identity, creators, time, like
 * and comment counts, location and top likers. Missing title and content become "". Missing likes
 * and comments are read as a count of 0. A missing location stays null. Its rank is always 0.
 */
package io.aida.plato.model;

import io.aida.plato.util.json.JsonBuilder;
import io.aida.plato.util.json.JsonParser;

import java.util.Date;

import org.json.JSONObject;

public class Story extends RankedItem<Story> implements Avatarable {

    private final String title;

    private final String content;

    private final ImageList cover;

    private final String identity;

    private final UserList creators;

    private final Date time;

    private final Likes likes;

    private final Location2 location;

    private final int commentCount;

    private final UserList topLikers;

    public Story(JSONObject obj) {
        super(obj.toString());
        this.title = JsonParser.getString(obj, "title", "");
        this.content = JsonParser.getString(obj, "content", "");
        this.cover = new ImageList(JsonParser.getArray(obj, "cover"));
        this.identity = JsonParser.getString(obj, "identity");
        this.creators = new UserList(JsonParser.getArray(obj, "creators"));
        this.time = JsonParser.getDate(obj, "time");
        this.likes = new Likes(JsonParser.getObject(obj, "likes", new JsonBuilder().put("count", 0).build()));

        // The explicit null default means a missing location leaves this field null. Callers of
        // getLocation must check for that.
        JSONObject lobj = JsonParser.getObject(obj, "location", (JSONObject) null);
        if (lobj != null) {
            this.location = new Location2(lobj);
        } else {
            this.location = null;
        }

        // The comment count comes from the nested "comments" object's "count". A missing object or
        // a missing count both give 0.
        this.commentCount = JsonParser.getInt(JsonParser.getObject(obj, "comments",
                new JsonBuilder().put("count", 0).build()), "count", Integer.valueOf(0));

        this.topLikers = new UserList(JsonParser.getArray(obj, "top_likers"));

    }

    public Location2 getLocation() {
        return location;
    }

    @Override
    public int getLikesCount() {
        return likes.getCount();
    }

    @Override
    public int getCommentsCount() {
        return commentCount;
    }


    public Date getTime() {
        return time;
    }

    @Override
    public String getIdentity() {
        return identity;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    /**
     * This is true only when the cover list holds at least one image.
     */
    public boolean hasCover() {
        return cover != null && cover.getImages().size() > 0;
    }

    public ImageList getCover() {
        return cover;
    }

    /**
     * This returns null when the story has no creators.
     */
    public User getFirstCreator() {
        if (creators.size() > 0) {
            return creators.get(0);
        } else {
            return null;
        }
    }

    @Override
    public UserList getTopLikers() {
        return topLikers;
    }

    /**
     * Every story has rank 0, so rank gives no ordering between stories.
     */
    @Override
    public int getRank() {
        return 0;
    }
}
