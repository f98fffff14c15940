/*
 * A social post read from JSON that serves both as a feed item and as an avatar source. Several
 * interface getters map onto other fields: the location and title are the "user" name, the
 * description is the text, and the created and updated dates are both the post "time". The like
 * and comment counts default to zero when their objects are missing. Posts sort newest first
 * against any FeedItem, and top likers are re-read from the stored JSON on each request.
 */
package io.aida.plato.model;

import io.aida.plato.app.R;

import java.util.Date;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonBuilder;
import io.aida.plato.util.json.JsonParser;

public class TwitterPost extends JsonModel implements Avatarable, FeedItem {

    private final String text;
    private final String imageUrl;
    private final String identity;
    private final String id;
    private final String userName;
    private final String userImageUrl;
    private final String featureSelectionId;
    private final String socialId;
    private final String tagId;
    private final Boolean published;
    private final Likes likes;
    private final Date time;

    private final int commentCount;

    public TwitterPost(JSONObject json) {
        super(json.toString());
        this.text = JsonParser.getString(json, "text");
        this.imageUrl = JsonParser.getString(json, "image_url");
        this.identity = JsonParser.getString(json, "identity");
        this.id = JsonParser.getString(json, "id");
        this.userName = JsonParser.getString(json, "user");
        this.userImageUrl = JsonParser.getString(json, "user_image_url");
        this.featureSelectionId = JsonParser.getString(json, "feature_selection_id");
        this.socialId = JsonParser.getString(json, "social_id");
        this.tagId = JsonParser.getString(json, "tag_id");
        this.published = JsonParser.getBoolean(json, "is_published", false);
        // A missing "likes" object is replaced by {"count":0}, so Likes always gets an object and
        // getLikesCount returns 0.
        this.likes = new Likes(JsonParser.getObject(json, "likes", new JsonBuilder().put("count", 0).build()));
        this.time = JsonParser.getDate(json, "time");
        // Comments get the same {"count":0} fallback, and only their count is kept.
        JSONObject commentsJson = JsonParser.getObject(json, "comments", new JsonBuilder().put("count", 0).build());
        this.commentCount = JsonParser.getInt(commentsJson, "count", 0);
    }

    public Boolean isPublished() {
        return published;
    }

    public String getSocialId() {
        return socialId;
    }

    public String getTagId() {
        return tagId;
    }

    public String getFeatureSelectionId() {
        return featureSelectionId;
    }

    public String getUserImageUrl() {
        return userImageUrl;
    }

    @Override
    public int getLikesCount() {
        return likes.getCount();
    }

    @Override
    public String getIdentity() {
        return identity;
    }

    @Override
    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Every post returns the same default profile drawable resource, whatever its data.
     */
    @Override
    public int getStatus() {
        return R.drawable.profile_default;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public String getLocation() {
        return userName;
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
    public int getCommentsCount() {
        return commentCount;
    }

    /**
     * Each call returns a new, empty UserList; no comment users are read from the JSON.
     */
    public UserList getComments() {
        return new UserList();
    }

    /**
     * Accepts any FeedItem, not only another TwitterPost; anything else throws a RuntimeException.
     * A later date returns -1, so an ascending sort puts the newest item first. Equal dates return
     * 0.
     */
    @Override
    public int compareTo(Object another) {
        if (!(another instanceof FeedItem)) {
            throw new RuntimeException("Incompatible comparison");
        }
        FeedItem anotherActivity = (FeedItem) another;
        return getDate().equals(anotherActivity.getDate()) ? 0 : (getDate().before(anotherActivity.getDate()) ? 1 : -1);
    }

    /**
     * Two posts are equal when their toString() outputs match; any object that is not a
     * TwitterPost is never equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof TwitterPost) {
            return toString().equals(o.toString());
        }
        return false;
    }

    /**
     * published defaults to false, so a post without "is_published" counts as a draft.
     */
    public boolean isDraft() {
        return !published;
    }

    @Override
    public String getName() {
        return "twitter";
    }

    /**
     * Parses the string from toString() again on each call and builds the users from its
     * "top_likers" array.
     */
    @Override
    public UserList getTopLikers() {
        return new UserList(JsonParser.getArray(JsonParser.parse(toString()), "top_likers"));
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
        return getUserImageUrl();
    }
}
