/*
 * Event carrying a feature id whose tab badge TopTabsNavigationActivity shows.
 */
package io.aida.plato.activities.navigation;

public class ShowBadgeEvent {

    public String sourceId;

    public ShowBadgeEvent(String sourceId) {
        this.sourceId = sourceId;
    }
}
