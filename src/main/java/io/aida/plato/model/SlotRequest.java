/*
 * Stores one request for an appointment slot: ids, an integer status, start, end and scheduled
 * times, an optional location, and three User records. As an Event, it uses the person's full name
 * as its title. Its date fields follow the same rules as Slot, so slots and requests can be sorted
 * together by start time.
 */
package io.aida.plato.model;

import java.util.Date;

import org.json.JSONObject;

import io.aida.plato.util.DateUtils;
import io.aida.plato.util.json.JsonParser;

public class SlotRequest extends JsonModel implements Event {

    private final String id;
    private final String slotId;
    private final String userId;
    private final int status;
    private final Date start;
    private final Date end;
    private final Date scheduledAt;
    private final Location2 location;
    private final User user;
    private final User requester;
    private final User person;

    public SlotRequest(JSONObject json) {
        super(json.toString());
        id = JsonParser.getString(json, "id");
        slotId = JsonParser.getString(json, "slot_id");
        userId = JsonParser.getString(json, "user_id");
        status = JsonParser.getInt(json, "status", 0);
        start = JsonParser.getDate(json, "start");
        end = JsonParser.getDate(json, "end");
        scheduledAt = JsonParser.getDate(json, "scheduled_at");
        // The location stays null when the JSON has no location object; otherwise the looked-up
        // object is wrapped.
        location = JsonParser.getObject(json, "location", (JSONObject) null) == null ? null : new Location2(JsonParser.getObject(json, "location", (JSONObject) null));
        // Each User is built from an empty JSONObject when its key is missing, so user, requester
        // and person are never null. That lets getTitle call person directly.
        user = new User(JsonParser.getObject(json, "user", new JSONObject()));
        requester = new User(JsonParser.getObject(json, "requester", new JSONObject()));
        person = new User(JsonParser.getObject(json, "person", new JSONObject()));
    }

    public String getId() {
        return id;
    }

    public String getSlotId() {
        return slotId;
    }

    public String getUserId() {
        return userId;
    }

    public int getStatus() {
        return status;
    }

    public Date getScheduledAt() {
        return scheduledAt;
    }

    public User getUser() {
        return user;
    }

    public User getRequester() {
        return requester;
    }

    public User getPerson() {
        return person;
    }

    public String getTimeText() {
        return DateUtils.formatTime12(start) + " - " + DateUtils.formatTime12(end);
    }

    @Override
    public Date getStartDate() {
        return start;
    }

    @Override
    public Date getEndDate() {
        // Returns 00:00 of the start's calendar day in the default time zone; a 09:15 start gives
        // 00:00 on that day.
        return new Date(start.getYear(), start.getMonth(), start.getDate());
    }

    @Override
    public Location2 getLocation() {
        return location;
    }

    @Override
    public Named getCategory() {
        return null;
    }

    @Override
    public TagList2 getTags() {
        return new TagList2();
    }

    @Override
    public Date getPublishedDate() {
        // Returns 00:00 of the end's calendar day.
        return new Date(end.getYear(), end.getMonth(), end.getDate());
    }

    @Override
    public Date getUpdatedDate() {
        return end;
    }

    @Override
    public String getTitle() {
        // The title is the person's full name as User.getFullName returns it.
        return person.getFullName();
    }

    @Override
    public String getDescription() {
        return "";
    }

    @Override
    public int compareTo(Object another) {
        // Requests are ordered by start time against any Event. A non-Event argument throws
        // ClassCastException.
        return start.compareTo(((Event) another).getStartDate());
    }
}
