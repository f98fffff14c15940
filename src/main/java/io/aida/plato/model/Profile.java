/*
 * Stands for the profile entry in a feed, with no data of its own: fixed names and ids, empty
 * text, null images and the default profile drawable. Its date is the current time on each call,
 * so it orders as newer than items dated earlier, and every Profile equals every other Profile.
 */
package io.aida.plato.model;

import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

import java.util.Date;

public class Profile implements FeedItem {

    @Override
    public Date getDate() {
        // A fresh Date on each call, so two calls can differ and compareTo compares against the
        // moment it runs.
        return new Date();
    }

    @Override
    public Date getUpdatedDate() {
        return getDate();
    }

    @Override
    public int compareTo(Object o) {
        if (!(o instanceof FeedItem)) {throw new RuntimeException("Incompatible comparison");}
        FeedItem feedObject = (FeedItem)o;
        // Newer sorts first; since getDate is now, this profile usually returns -1 against items
        // with earlier dates.
        if (getDate().equals(feedObject.getDate())) {return 0;}
        else return (getDate().before(feedObject.getDate()) ? 1 : -1);
    }

    @Override
    public boolean equals(Object o) {
        // Any two Profile instances are equal, and hashCode returns one constant for all of them
        // to match.
        if (this == o) return true;
        return o instanceof Profile;
    }

    @Override
    public int hashCode() {
        return "Profile".hashCode();
    }

    @Override
    public String getName() {
        return "Profile";
    }

    @Override
    public String getLocation() {
        return "";
    }

    @Override
    public String getText() {
        return "";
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
    public String getId() {
        return "Profile";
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
        return null;
    }
}
