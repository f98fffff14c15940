/*
 * Event carrying a feature id whose tab badge TopTabsNavigationActivity hides.
 */
package io.aida.plato.activities.navigation;

public class HideBadgeEvent {

    public String sourceId;

    public HideBadgeEvent(String sourceId) {
        this.sourceId = sourceId;
    }
}
