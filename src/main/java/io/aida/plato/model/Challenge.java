/*
 * Parses a challenge with its title, description, closed flag, timestamp, cover images and task
 * list from JSON, and orders challenges by their time.
 */
package io.aida.plato.model;

import java.util.Date;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public class Challenge extends JsonModel implements Comparable {

    private final String id;
    private final Date time;
    private final boolean closed;
    private final String title;
    private final String description;
    private final ImageList cover;
    private final ChallengeTaskList challengeTasks;

    @Override
    public int compareTo(Object another) {
        // Casts to Challenge, so any other type in the comparison throws ClassCastException.
        return compareByTime((Challenge) another);
    }

    public Challenge(JSONObject jsonObj) {
        super(jsonObj.toString());

        // The id is read from the "identity" key, not from "id".
        id = JsonParser.getString(jsonObj, "identity");
        challengeTasks = new ChallengeTaskList(JsonParser.getArray(jsonObj, "challenge_tasks"));
        cover = new ImageList(JsonParser.getArray(jsonObj, "cover"));

        title = JsonParser.getString(jsonObj, "title");
        description = JsonParser.getString(jsonObj, "description");
        closed = JsonParser.getBoolean(jsonObj, "is_closed", false);
        time = JsonParser.getDate(jsonObj, "time");

    }

    public String getId() {
        return id;
    }

    public ImageList getCover() {
        return cover;
    }

    public boolean hasCover() {
        // True when at least one cover image was parsed.
        return !cover.isEmpty();
    }

    public String getTitle() {
        return title;
    }

    public ChallengeTaskList getChallengeTasks() {
        return challengeTasks;
    }

    // Newest first
    public int compareByTime(Challenge another) {
        // Equal timestamps give 0, and an earlier time gives 1 so it sorts after later ones:
        // yesterday compared with today gives 1. Both times must be non-null.
        if (time.equals(another.time))
            return 0;
        return (time.before(another.time)) ? 1 : -1;
    }

}
