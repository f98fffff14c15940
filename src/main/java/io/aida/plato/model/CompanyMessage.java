/*
 * Wraps one company message parsed from JSON and exposes it through several interfaces, so the
 * same object can serve as a group, avatar, feed item or list item. The constructor reads every
 * field once. It substitutes empty objects for a missing user or company and zero for missing like
 * and comment counts. Most interface methods map onto these fields: title and location come from
 * the author's first name, description from the message text, and every date from the single time
 * field. Ordering and equality are both decided by that time alone.
 */
package io.aida.plato.model;

import io.aida.plato.app.R;
import io.aida.plato.components.feed.ListItem;
import io.aida.plato.util.json.JsonBuilder;
import io.aida.plato.util.json.JsonParser;

import java.util.Date;

import org.json.JSONObject;

public class CompanyMessage extends JsonModel implements Group, Avatarable, FeedItem, ListItem, Comparable {

    private final String id;
    private final String subject;
    private final String message;
    private final String imageUrl;
    private final Likes likes;
    private final Date time;
    private final User user;
    private final Business company;
    private final int commentCount;

    public CompanyMessage(JSONObject jObj) {
        super(jObj.toString());
        this.id = JsonParser.getString(jObj, "id");
        this.subject = JsonParser.getString(jObj, "subject");
        this.message = JsonParser.getString(jObj, "message");
        this.imageUrl = JsonParser.getString(jObj, "image_url");
        // When "likes" is missing, a default {"count": 0} object is passed so Likes always
        // receives an object and the count reads as 0.
        this.likes = new Likes(JsonParser.getObject(jObj, "likes", new JsonBuilder().put("count", 0).build()));
        this.time = JsonParser.getDate(jObj, "time");
        this.user = new User(JsonParser.getObject(jObj, "user", new JSONObject()));
        this.company = new Business(JsonParser.getObject(jObj, "company", new JSONObject()));
        // The comment count is read from the "count" key of the nested "comments" object. For
        // example, {"comments":{"count":3}} gives 3, and a missing object or key gives 0.
        this.commentCount = JsonParser.getInt(JsonParser.getObject(jObj, "comments", new JsonBuilder().put("count", 0).build()), "count", 0);
    }

    public Business getCompany() {
        return company;
    }

    @Override
    public int getLikesCount() {
        return likes.getCount();
    }

    @Override
    public String getId() {
        return id;
    }

    public String getSubject() {
        return subject;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String getName2() {
        return subject;
    }

    @Override
    public UserList getMembers() {
        return new UserList();
    }

    public String getKey() {
        return id;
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

    /**
     * The message has no separate update time, so the creation time is reused.
     */
    @Override
    public Date getUpdatedDate() {
        return getDate();
    }

    @Override
    public String getText() {
        return message;
    }

    @Override
    public String getLocation() {
        return user.getFirstName();
    }

    @Override
    public int getCommentsCount() {
        return commentCount;
    }

    public UserList getParticipants() {
        return new UserList();
    }

    /**
     * Sorts newest first: a later date returns -1. A non-FeedItem argument throws, and getDate()
     * must be non-null on both sides.
     */
    @Override
    public int compareTo(Object another) {

        if (!(another instanceof FeedItem)) {
            throw new RuntimeException("Incompatible comparison");
        }

        FeedItem other = (FeedItem) another;
        if (getDate().equals(other.getDate())) {
            return 0;
        }

        return (getDate().before(other.getDate()) ? 1 : -1);

    }

    /**
     * Returns true for any FeedItem with the same date, decided through compareTo.
     */
    @Override
    public boolean equals(Object another) {

        if (!(another instanceof FeedItem)) {
            return false;
        }

        return compareTo(another) == 0;

    }

    @Override
    public String getName() {
        return "CompanyMessage";
    }

    @Override
    public User findMember(String userId) {
        return null;
    }

    /**
     * Returns an Android drawable resource id rather than a status value.
     */
    @Override
    public int getStatus() {
        return R.drawable.profile_default;
    }

    @Override
    public int getMemberCount() {
        return 0;
    }

    @Override
    public String getIdentity() {
        return id;
    }

    /**
     * Re-parses the text from toString() on each call to read the "top_likers" array, since that
     * array is not kept in a field.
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
        return user.getPhotoUrl();
    }
}
