/*
 * Models a private message read from JSON, with identity, text, image, time, likes, sender and
 * comment count. It also fills the Group role with no members: member count 0, lookups returning
 * null and an empty member list. As a FeedItem it sorts newest first by time, and equality follows
 * the same date comparison. Title and source image come from the sender user.
 */
package io.aida.plato.model;

import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

import java.util.Date;

import org.json.JSONObject;

import io.aida.plato.components.feed.ListItem;
import io.aida.plato.util.json.JsonBuilder;
import io.aida.plato.util.json.JsonParser;

public class PrivateMessage extends JsonModel implements Group, Avatarable, FeedItem, ListItem, Comparable {

    private final String identity;
    private final String text;
    private final String imageUrl;
    private final Date time;
    private final Likes likes;
    private final User user;
    private final int commentCount;
    /**
     * Read from the same "identity" key as identity, so getId and getIdentity return the same
     * value.
     */
    private final String identitySender;

    public PrivateMessage(JSONObject jsonObj) {
        super(jsonObj.toString());
        identity = JsonParser.getString(jsonObj, "identity");
        text = JsonParser.getString(jsonObj, "text");
        imageUrl = JsonParser.getString(jsonObj, "image_url");
        identitySender = JsonParser.getString(jsonObj, "identity");
        // Missing likes and comments fall back to {"count":0}, so both counts are 0 instead of
        // failing.
        likes = new Likes(JsonParser.getObject(jsonObj, "likes", new JsonBuilder().put("count", 0).build()));
        time = JsonParser.getDate(jsonObj, "time");
        // An absent "user" gives an empty object, so user is always constructed and getLocation
        // can call it directly.
        user = new User(JsonParser.getObject(jsonObj, "user", new JSONObject()));
        JSONObject comments = JsonParser.getObject(jsonObj, "comments", new JsonBuilder().put("count",0).build());
        commentCount = JsonParser.getInt(comments, "count", 0);
    }

    @Override
    public int getLikesCount() {
        return likes.getCount();
    }

    @Override
    public String getId() {
        return identity;
    }

    @Override
    public String getName2() {
        return text;
    }

    @Override
    public int getMemberCount() {
        // Member methods report an empty group: count 0, findMember null for any identity, and a
        // new empty list on each call.
        return 0;
    }

    @Override
    public User findMember(String identity) {
        return null;
    }

    @Override
    public UserList getMembers() {
        return new UserList();
    }

    @Override
    public String getIdentity() {
        return identitySender;
    }

    @Override
    public String getImageUrl() {
        return imageUrl;
    }

    public User getUser() {
        return user;
    }

    @Override
    public Date getDate() {
        return time;
    }

    @Override
    public Date getUpdatedDate() {
        return getDate();
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public String getLocation() {
        return user.getFirstName();
    }

    @Override
    public int getCommentsCount() {
        return commentCount;
    }

    @Override
    public UserList getTopLikers() {
        return new UserList();
    }

    /**
     * Throws for non-FeedItem arguments; otherwise newer messages sort first, an earlier date
     * returning 1 and a later one -1.
     */
    @Override
    public int compareTo(Object o) {
        if (!(o instanceof FeedItem)) {
            throw new RuntimeException("Incompatible comparison");
        }
        FeedItem feedObject = (FeedItem)o;
        if (getDate().equals(feedObject.getDate())) {
            return 0;
        }
        else {
            return (getDate().before(feedObject.getDate()) ? 1 : -1);
        }
    }

    @Override
    public boolean equals(Object o) {
        // Any FeedItem with the same date counts as equal, whatever its type or id.
        if (!(o instanceof FeedItem)) {return false;}
        else return (compareTo(o) == 0);
    }

    @Override
    public String getName() {
        return "PrivateMessage";
    }

    @Override
    public int getStatus() {
        return R.drawable.profile_default;
    }

    @Override
    public String getTitle() {
        return getLocation();
    }

    @Override
    public String getDescription() {
        return getText();
    }

    @Override
    public Date getCreatedAt() {
        return getDate();
    }

    @Override
    public String getSourceImageUrl() {
        return user.getPhotoUrl();
    }
}
