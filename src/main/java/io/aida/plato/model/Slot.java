/*
 * Stores one appointment slot's id, start and end times, booked flag, optional location and the
 * requests sent and received for it. As an Event, it fills the calendar fields from these times
 * and returns an empty title, empty description, null category and an empty tag list. Ordering
 * between events uses start times only.
 */
package io.aida.plato.model;

import java.util.Date;

import org.json.JSONObject;

import io.aida.plato.util.DateUtils;
import io.aida.plato.util.json.JsonParser;

public class Slot extends JsonModel implements Event {

    private final String id;
    private final Date start;
    private final Date end;
    private final boolean booked;
    private final Location2 location;
    private final SlotRequest sentRequest;
    private final SlotRequest receivedRequest;

    public Slot(JSONObject json) {
        super(json.toString());
        id = JsonParser.getString(json, "id");
        start = JsonParser.getDate(json, "start");
        end = JsonParser.getDate(json, "end");
        booked = JsonParser.getBoolean(json, "is_booked", false);
        // The location object is looked up twice: a null first result leaves location null,
        // otherwise the second result is wrapped. The two request fields below follow the same
        // pattern.
        location = JsonParser.getObject(json, "location", (JSONObject) null) == null ? null : new Location2(JsonParser.getObject(json, "location", (JSONObject) null));
        sentRequest = JsonParser.getObject(json, "sent_request", (JSONObject) null) == null ? null : new SlotRequest(JsonParser.getObject(json, "sent_request", (JSONObject) null));
        receivedRequest = JsonParser.getObject(json, "received_request", (JSONObject) null) == null ? null : new SlotRequest(JsonParser.getObject(json, "received_request", (JSONObject) null));
    }

    public String getId() {
        return id;
    }

    public Date getStart() {
        return start;
    }

    public Date getEnd() {
        return end;
    }

    public boolean isBooked() {
        return booked;
    }

    public SlotRequest getSentRequest() {
        return sentRequest;
    }

    public SlotRequest getReceivedRequest() {
        return receivedRequest;
    }

    /**
     * Both times are formatted with DateUtils.formatTime12 and joined by " - ", so start and end
     * must be non-null.
     */
    public String getTimeText() {
        return DateUtils.formatTime12(start) + " - " + DateUtils.formatTime12(end);
    }

    @Override
    public Date getStartDate() {
        return start;
    }

    @Override
    public Date getEndDate() {
        // Truncates start to 00:00 of its calendar day in the default time zone; for example, a
        // start of 14:30 gives 00:00 on that same day.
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
        // Truncates end to 00:00 of its calendar day in the same way.
        return new Date(end.getYear(), end.getMonth(), end.getDate());
    }

    @Override
    public Date getUpdatedDate() {
        return end;
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public String getDescription() {
        return "";
    }

    @Override
    public int compareTo(Object another) {
        // The argument must be an Event, otherwise the cast throws ClassCastException. The result
        // follows Date.compareTo on the two start times.
        return start.compareTo(((Event) another).getStartDate());
    }
}
