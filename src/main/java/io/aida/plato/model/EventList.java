/*
 * A list of events with date, location, category, tag, text and month queries. Most filter methods
 * return a new EventList and leave this one unchanged. The collection constructor sorts with each
 * event's compareTo, so lists built by it, including the results of copy and the Filters-based
 * filters, come out sorted. The date-based methods all work on each event's end date, compared as
 * an exact Date value. The one exception is filterByMonth, which uses start dates.
 */
package io.aida.plato.model;

import io.aida.plato.util.StringUtils;
import io.aida.plato.util.collections.Filters;
import io.aida.plato.util.collections.Predicate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;

public class EventList<T extends Event> extends ArrayList<T> {

    public EventList() {

    }

    /**
     * Sorting uses the events' own compareTo. An element that is not comparable to the others
     * makes the sort throw.
     */
    public EventList(Collection<? extends T> col) {
        super(col);
        Collections.sort(this);
    }

    public EventList<T> copy() {
        return new EventList(this);
    }

    /**
     * The match is exact Date equality with each event's end date, including time of day. A date
     * that differs only by milliseconds does not match. The result is not re-sorted, but it keeps
     * this list's order.
     */
    public EventList<T> filterByDate(Date date) {
        EventList<T> filtered = new EventList();

        for (T evt : this) {
            if (date.equals(evt.getEndDate())) {
                filtered.add(evt);
            }
        }

        return filtered;
    }

    public boolean hasDate(Date date) {
        return filterByDate(date).size() > 0;
    }

    /**
     * This returns the first end date after the current time, in list order. On a sorted list that
     * is the earliest upcoming one. If no event ends in the future, or the list is empty, it
     * returns the current time.
     */
    public Date getNextDate() {
        Date now = new Date();

        for (T evt : this) {
            if (evt.getEndDate().after(now)) {
                return evt.getEndDate();
            }
        }

        return now;
    }


    /**
     * Events with a null location or an empty location name are skipped. Duplicates are dropped
     * using the list's contains, so the first occurrence of each location is kept.
     */
    public LocationList getLocations() {
        LocationList locations = new LocationList();

        for (T evt : this) {
            Location2 location = evt.getLocation();
            if (location != null && StringUtils.isNotEmpty(location.getName())
                    && !locations.contains(location)) {
                locations.add(location);
            }
        }

        return locations;
    }

    /**
     * index refers to the sorted distinct end dates, not to the events. An index outside that
     * range throws.
     */
    public Date getDateAt(int index) {
        return getDistinctDates().get(index);
    }

    /**
     * Each end date appears once, and the dates are sorted in ascending order. For example, end
     * dates B, A, B become [A, B].
     */
    public ArrayList<Date> getDistinctDates() {
        ArrayList<Date> dates = new ArrayList();
        for (T evt : this) {
            Date d = evt.getEndDate();

            if (!dates.contains(d)) {
                dates.add(d);
            }
        }

        Collections.sort(dates);

        return dates;
    }

    /**
     * This gives the position of the event's end date among the sorted distinct dates, or -1 if it
     * is not found. position indexes this list and must be in range.
     */
    public int getDateIndex(int position) {
        Event evt = this.get(position);
        ArrayList<Date> dates = getDistinctDates();

        for (int i = 0; i < dates.size(); i++) {
            if (evt.getEndDate().equals(dates.get(i))) {
                return i;
            }
        }
        return -1;
    }

    public EventList<T> filterByLocation(final LocationList locations) {
        Collection<T> filteredEvents = Filters.filter(this, new Predicate<T>() {
            @Override
            public boolean test(T item) {
                return locations.contains(item.getLocation());
            }
        });

        return new EventList<T>(filteredEvents);
    }


    public EventList<T> filterByCategory(final TypedList categories) {
        Collection<T> filteredEvents = Filters.filter(this, new Predicate<T>() {
            @Override
            public boolean test(T item) {
                return categories.contains(item.getCategory());
            }
        });

        return new EventList<T>(filteredEvents);
    }

    public EventList<T> filterByText(final String text) {
        Collection<T> filteredEvents = Filters.filter(this, new Predicate<T>() {
            @Override
            public boolean test(T item) {
                // Matching ignores case and looks only at the description, not the title.
                return item.getDescription().toLowerCase().contains(text.toLowerCase());
            }
        });

        return new EventList<T>(filteredEvents);
    }

    /**
     * An event is kept if it carries at least one of the given tags. An empty tags list keeps
     * none.
     */
    public EventList<T> filterByTags(final TagList2 tags) {
        Collection<T> filteredEvents = Filters.filter(this, new Predicate<T>() {
            @Override
            public boolean test(T item) {
                for (Tag2 tag : tags) {
                    if (item.getTags().contains(tag)) {
                        return true;
                    }
                }
                return false;
            }
        });

        return new EventList<T>(filteredEvents);
    }


    /**
     * Each event's start date is formatted as "MMM - y" in the default locale, and the text must
     * equal month exactly. The result keeps this list's order and is not re-sorted.
     */
    public EventList filterByMonth(String month) {
        EventList<T> filtered = new EventList();

        for (T evt : this) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(evt.getStartDate());

            if (month.equals(new SimpleDateFormat("MMM - y").format(cal.getTime()))) {
                filtered.add(evt);
            }
        }

        return filtered;
    }


    /**
     * This searches with the event's equals method and returns the first matching index, or -1.
     */
    public int indexOf(Event event) {
        for (int i = 0; i < size(); i++) {
            if (this.get(i).equals(event)) {
                return i;
            }
        }
        return -1;
    }



}
