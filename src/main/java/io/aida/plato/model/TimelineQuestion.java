/*
 * Parses a question posted to a timeline, with its title, time and author, and presents it as a
 * list item. The title serves as text and description, the author's full name fills the location
 * slot, and the author's photo is the source image. Items are ordered newest first by time.
 */
package io.aida.plato.model;

import io.aida.plato.components.feed.ListItem;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.util.json.JsonParser;

import java.util.Date;
import java.util.UUID;

import org.json.JSONObject;

public class TimelineQuestion extends JsonModel implements ListItem, Comparable {

    private final String title;
    private final Date time;
    private final User user;

    public TimelineQuestion(JSONObject jsonObject) {
        super(jsonObject.toString());
        title = JsonParser.getString(jsonObject, "title");
        time = JsonParser.getDate(jsonObject, "time");
        // A missing user object becomes a User built from an empty JSON object, so the user field
        // is never null.
        user = new User(JsonParser.getObject(jsonObject, "user", new JSONObject()));
    }

    public Date getTime() {
        return time;
    }

    public User getUser() {
        return user;
    }

    public String getTitle() {
        return title;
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
        return title;
    }

    @Override
    public String getLocation() {
        return user.getFullName();
    }

    @Override
    public String getId() {
        // Returns a fresh random UUID on every call, so two calls on the same question give
        // different ids.
        return UUID.randomUUID().toString();
    }

    /**
     * Newest first: an earlier time returns 1, which places this question after o; equal times
     * give 0.
     */
    public int compareByTime(TimelineQuestion o) {
        if(this.getDate().equals(o.getDate())) {
            return 0;
        } else if(this.getDate().before(o.getDate())) {
            return 1;
        } else {
            return -1;
        }
    }

    @Override
    public int compareTo(Object o) {
        // Throws ClassCastException when o is not a TimelineQuestion.
        return compareByTime((TimelineQuestion)o);
    }

    @Override
    public String getName() {
        return "Question";
    }

    @Override
    public int getStatus() {
        return R.drawable.profile_timeline;
    }

    @Override
    public String getImageUrl() {
        return null;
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
