/*
 * Models a feature scheduled for a user and item, read from JSON, keyed by item_id and exposed as
 * an Event starting at the scheduled date. Its title comes from an attached notification's
 * slideshow, set later through setNotification, and is empty until then. Events of this kind order
 * by ascending start date.
 */
package io.aida.plato.model;

import java.util.Date;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public class ScheduledFeature extends TrackedItem implements Event {

    private final String userId;
    private final String itemId;
    private final String featureId;
    private final Date scheduledDate;
    /**
     * Null until setNotification is called; getTitle returns an empty string while it stays null.
     */
    private Notification3 notification = null;

    public ScheduledFeature(JSONObject jsonObj) {
        super(jsonObj.toString());
        userId = JsonParser.getString(jsonObj, "user_id");
        itemId = JsonParser.getString(jsonObj, "item_id");
        featureId = JsonParser.getString(jsonObj, "feature_id");
        scheduledDate = JsonParser.getDate(jsonObj, "scheduled_date");
    }

    public Date getScheduledDate() {
        return scheduledDate;
    }

    public String getFeatureId() {
        return featureId;
    }

    @Override
    public String getKey() {
        return itemId;
    }

    @Override
    public Date getStartDate() {
        return scheduledDate;
    }

    @Override
    public Date getEndDate() {
        // Rebuilds the date from year, month and day only, giving midnight at the start of the
        // scheduled day in the default time zone.
        return new Date(scheduledDate.getYear(), scheduledDate.getMonth(), scheduledDate.getDate());
    }

    @Override
    public Date getPublishedDate() {
        return new Date(scheduledDate.getYear(), scheduledDate.getMonth(), scheduledDate.getDate());
    }

    @Override
    public String getTitle() {
        // Once a notification is set, its slideshow must be non-null, since getTitle calls
        // getSlideshow().getTitle() directly.
        return notification != null ? notification.getSlideshow().getTitle() : "";
    }

    @Override
    public String getDescription() {
        return getTitle();
    }

    public void setNotification(Notification3 notification) {
        this.notification = notification;
    }

    /**
     * Ascending by start date, so earlier schedules come first.
     */
    public int compareStartDate(Event e) {
        return getStartDate().compareTo(e.getStartDate());
    }

    @Override
    public int compareTo(Object another) {
        // The argument must be an Event, otherwise the cast throws ClassCastException.
        return compareStartDate((Event) another);
    }

    @Override
    public Location2 getLocation() {
        return null;
    }

    @Override
    public Named getCategory() {
        return null;
    }

    @Override
    public TagList2 getTags() {
        return null;
    }

    @Override
    public Date getUpdatedDate() {
        return null;
    }
}
