/*
 * Represents a user comment parsed from JSON: its text, vote counts, timestamp and the user who
 * posted it. It serves as both a feed item and a labeled entry by mapping those interfaces onto
 * its own data: the author's full name acts as location and title, the text as description, the
 * timestamp as every date, and the author's photo as source image. Comments sort newest first and
 * are equal by id.
 */
package io.aida.plato.model;

import io.aida.plato.app.R;
import io.aida.plato.util.json.JsonParser;

import java.util.Date;

import org.json.JSONObject;

public class Comment extends JsonModel implements FeedItem, Labeled {

    private final String id;
    private final String text;
    private final int upVotes;
    private final int downVotes;
    private final int netVotes;
    private final Date time;
    private final User user;

    public Comment(JSONObject jsonObj) {
        super(jsonObj.toString());

        text = JsonParser.getString(jsonObj, "text", "");
        id = JsonParser.getString(jsonObj, "id");
        // A missing user object still yields a User built from an empty JSON object, so
        // getLocation and getSourceImageUrl can call through user.
        user = new User(JsonParser.getObject(jsonObj, "user", new JSONObject()));

        upVotes= JsonParser.getInt(jsonObj, "up_votes", 0);
        downVotes = JsonParser.getInt(jsonObj, "down_votes", 0);
        netVotes = JsonParser.getInt(jsonObj, "net_votes", 0);

        time = JsonParser.getDate(jsonObj, "time");

    }

    @Override
    public String getLabel() {
        return getId();
    }

    public int getNetVotes() {
        return netVotes;
    }

    public String getText() {
        return text;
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
    public String getLocation() {
        return user.getFullName();
    }

    @Override
    public String getId() {
        return id;
    }

    // Newest first
    @Override
    public int compareTo(Object another) {
        // Rejects non-Comment arguments with a RuntimeException before the cast.
        if (!(another instanceof Comment))
            throw new RuntimeException("Incompatible comparison");

        Comment anotherComment = (Comment) another;

        // Both dates must be non-null; the later comment gets -1 and so sorts first.
        return getDate().equals(anotherComment.getDate()) ? 0 : getDate().before(anotherComment.getDate()) ? 1 : -1;

    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj)
            return true;
        // When an id is present, equality is by id alone; a comment with no id equals only itself.
        if (getId() != null)
            return getId().equals(((Comment) obj).getId());
        else
            return false;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Combines the parent hash with the id's hash, so id must be non-null here.
        result = 31 * result + this.id.hashCode();
        return result;
    }

    @Override
    public String getName() {
        return "Comment";
    }

    @Override
    public int getStatus() {
        return R.drawable.profile_default;
    }

    @Override
    public String getImageUrl() {
        return null;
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
