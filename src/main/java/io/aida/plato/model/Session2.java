/*
 * Parses an agenda session and exposes it as an Event. A session has ISO start and end times,
 * speakers, tracks, documents, and an optional location and category. The track list doubles as
 * the event's tags, and the first track's title serves as a label. Dates are reshaped for Event:
 * the end date is midnight of the start day, the published date is midnight of the end day, and
 * the updated date is the raw end time. Sessions are ordered by start time, earliest first.
 */
package io.aida.plato.model;

import io.aida.plato.util.DateUtils;
import io.aida.plato.util.json.JsonParser;

import java.util.Date;

import org.json.JSONObject;

public class Session2 extends JsonModel implements Event {

    private final String title;
    private final String description;
    private final String identity;
    private final Date startTime, endTime;
    private final Location2 location;
    private final UserList speakers;
    private final TagList2 tracks;
    private final DocumentList documents;
    private final Category3 category;
    /**
     * Not read from JSON; it stays null until setNote is called and is the only mutable field.
     */
    private String note;

    public Session2(JSONObject jsonObject) {
        super(jsonObject.toString());
        title = JsonParser.getString(jsonObject, "title");
        description = JsonParser.getString(jsonObject, "description");
        identity = JsonParser.getString(jsonObject, "identity");
        startTime = DateUtils.parseIsoDateTime(JsonParser.getString(jsonObject, "start_time"));
        endTime = DateUtils.parseIsoDateTime(JsonParser.getString(jsonObject, "end_time"));
        speakers = new UserList(JsonParser.getArray(jsonObject, "speakers"));
        tracks = new TagList2(JsonParser.getArray(jsonObject, "tracks"));
        documents = new DocumentList(JsonParser.getArray(jsonObject, "documents"));
        // A missing location object leaves the field null, so callers of getLocation must handle
        // null; the category below works the same way.
        location = JsonParser.getObject(jsonObject, "location", (JSONObject)null)==null ? null : new Location2(JsonParser.getObject(jsonObject, "location", (JSONObject)null));
        category = JsonParser.getObject(jsonObject, "category", (JSONObject)null)==null ? null : new Category3(JsonParser.getObject(jsonObject, "category", (JSONObject)null));
    }

    public boolean hasDocuments() {
        return documents.size()>0;
    }

    /**
     * Throws IndexOutOfBoundsException when there are no documents, so check hasDocuments first.
     */
    public Document getFirstDocument() {
        return documents.get(0);
    }

    public Category3 getCategory3() {
        return category;
    }

    public String getFirstTrackName() {
        if(tracks.size()>0) {
            return tracks.get(0).getTitle();
        } else {
            return null;
        }
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    @Override
    public TagList2 getTags() {
        return tracks;
    }

    public String getDescription3() {
        return description;
    }

    @Override
    public Location2 getLocation() {
        return location;
    }

    public UserList getSpeakers() {
        return speakers;
    }

    @Override
    public Date getStartDate() {
        return startTime;
    }

    @Override
    public Date getEndDate() {
        // Uses the deprecated Date(year, month, day) constructor in local time, so a session
        // starting at 14:30 yields 00:00 on that same day.
        return new Date(startTime.getYear(), startTime.getMonth(), startTime.getDate());
    }

    @Override
    public Date getPublishedDate() {
        return new Date(endTime.getYear(), endTime.getMonth(), endTime.getDate());
    }

    @Override
    public Date getUpdatedDate() {
        return endTime;
    }

    public String getIdentity() {
        return identity;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getDescription() {
        // Title and description are joined with no separator, so "Intro" and "Basics" give
        // "IntroBasics".
        return getTitle() + getDescription3();
    }

    public int compareStart(Event event) {
        return this.getStartDate().compareTo(event.getStartDate());
    }

    @Override
    public int compareTo(Object o) {
        // Throws ClassCastException for an argument that is not an Event; equal start times give
        // 0.
        return compareStart((Event)o);
    }

    @Override
    public Named getCategory() {
        return getCategory3();
    }
}
