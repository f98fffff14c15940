/*
 * Carries the route chosen in RouteAdapter to EventBus subscribers.
 */
package io.aida.plato.activities.attendance;

import io.aida.plato.model.Venue;

public class CheckinEvent {

    public Venue route;

    public CheckinEvent(Venue route) {
        this.route = route;
    }
}
