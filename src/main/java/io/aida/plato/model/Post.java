/*
 * Builds an immutable feed post from one JSON object, reading every field once in the constructor.
 * The raw JSON text is also passed to the superclass, so keys not copied into fields can be read
 * later. Missing likes and comments objects count as zero, a missing title or feature selection id
 * becomes an empty string, and missing vote counts become zero. The getters serve the feed,
 * search, avatar and label interfaces. Posts sort by creation date with the newest first, and two
 * items are equal when their ids match.
 */
package io.aida.plato.model;

import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

import java.util.Date;

import org.json.JSONObject;

import io.aida.plato.util.StringUtils;
import io.aida.plato.util.json.JsonBuilder;
import io.aida.plato.util.json.JsonParser;

public class Post extends JsonModel implements Searchable, Avatarable, FeedItem, Labeled {

    private final String title;
    private final String text;
    private final String imageUrl;
    private final String videoUrl;
    private final String identity;
    private final Date time;
    private final Date updatedTime;
    private final Likes likes;
    private final User user;
    private final int commentCount;
    private final UserList topLikers;
    private final int upVotes;
    private final int downVotes;
    private final int netVotes;
    private final String featureSelectionId;

    public Post(JSONObject jsonObj) {
        // The serialized copy is what getLocalPostId parses again later, so keys left out of the
        // fields below can still be read.
        super(jsonObj.toString());
        text = JsonParser.getString(jsonObj, "text");
        title = JsonParser.getString(jsonObj, "title", "");
        imageUrl = JsonParser.getString(jsonObj, "image_url");
        videoUrl = JsonParser.getString(jsonObj, "video_url");
        identity = JsonParser.getString(jsonObj, "identity");
        featureSelectionId = JsonParser.getString(jsonObj, "feature_selection_id", "");
        // A default of {"count": 0} means Likes always gets an object, so getLikesCount returns 0
        // when the key is absent.
        likes = new Likes(JsonParser.getObject(jsonObj, "likes", new JsonBuilder().put("count", 0).build()));
        time = JsonParser.getDate(jsonObj, "time");
        updatedTime = JsonParser.getDate(jsonObj, "updated_time");
        // An empty object still produces a User, so getLocation and getSourceImageUrl can call
        // user without checking for null.
        user = new User(JsonParser.getObject(jsonObj, "user", new JSONObject()));
        // Only the comment count is kept. The same zero-count default applies as for likes.
        JSONObject comments = JsonParser.getObject(jsonObj, "comments", new JsonBuilder().put("count", 0).build());
        commentCount = JsonParser.getInt(comments, "count", 0);
        upVotes = JsonParser.getInt(jsonObj, "up_votes", 0);
        downVotes = JsonParser.getInt(jsonObj, "down_votes", 0);
        netVotes = JsonParser.getInt(jsonObj, "net_votes", 0);
        topLikers = new UserList(JsonParser.getArray(jsonObj, "top_likers"));
    }

    public String getTitle() {
        return title;
    }

    public String getFeatureSelectionId() {
        return featureSelectionId;
    }

    @Override
    public int getLikesCount() {
        return likes.getCount();
    }

    public int getNetVotes() {
        return netVotes;
    }

    @Override
    public String getIdentity() {
        return identity;
    }

    @Override
    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public String getId() {
        return identity;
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
        return updatedTime;
    }

    @Override
    public String getText() {
        return text;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    /**
     * The location shown for a post is the first name of the user who posted it.
     */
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
        return topLikers;
    }

    @Override
    public int compareTo(Object o) {
        if (!(o instanceof FeedItem)) {throw new RuntimeException("Incompatible comparison");}
        FeedItem feedObject = (FeedItem)o;
        // Equal dates give 0. If this post is older, it returns 1 and sorts after the other. For
        // example, a post at 10:00 compared with one at 11:00 gives 1, so newer posts come first.
        if (getDate().equals(feedObject.getDate())) {return 0;}
        else return (getDate().before(feedObject.getDate()) ? 1 : -1);
    }

    @Override
    public boolean equals(Object o) {
        // Any FeedItem with the same id counts as equal, even a different type. A post with a null
        // id is never equal to anything, not even itself.
        if (!(o instanceof FeedItem)) {return false;}
        else if (getId() == null) {return false;}
        else return (getId().equals(((FeedItem)o).getId()));
    }

    public boolean isOfType(String type) {
        // A post with an image only matches "image", and one without an image only matches "Post".
        if (StringUtils.isEmpty(imageUrl))
            return type.equals("Post");
        else
            return type.equals("image");
    }

    @Override
    public String getName() {
        return "Post";
    }

    @Override
    public int getStatus() {
        // This returns a drawable resource id, the default profile picture, not a status code.
        return R.drawable.profile_default;
    }

    @Override
    public boolean matches(String query) {
        // An empty query matches every post. Otherwise the match is a case-insensitive substring
        // of text, so "Hello World" matches "wor". A post with null text never matches a non-empty
        // query.
        return StringUtils.isEmpty(query) || (text != null && text.toLowerCase().contains(query.toLowerCase()));
    }

    @Override
    public String getLabel() {
        return getId();
    }

    public String getLocalPostId() {
        // The stored JSON is parsed again on every call, because this key is not kept as a field.
        return JsonParser.getString(JsonParser.parse(json), "local_post_id");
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

    public int getUpVotesCount() {
        return upVotes;
    }
}
