/*
 * Carries the categories and locations chosen on the filter screen over EventBus to
 * EventCalendarFragment, which stores and applies both.
 */
package io.aida.plato.activities.event_calendars;

import io.aida.plato.model.CategoryList2;
import io.aida.plato.model.LocationList;

public class EventFilterEvent {
    public final LocationList locations;
    public final CategoryList2 categories;

    public EventFilterEvent(CategoryList2 categories, LocationList locations) {
        this.locations = locations;
        this.categories = categories;
    }
}
