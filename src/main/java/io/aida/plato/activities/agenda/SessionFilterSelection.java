/*
 * Holds the tracks and locations picked on the filter screen, which posts it on the event bus when
 * Apply is tapped.
 */
package io.aida.plato.activities.agenda;

import io.aida.plato.model.LocationList;
import io.aida.plato.model.TagList2;

public class SessionFilterSelection {
    public final TagList2 tracks;
    public final LocationList locations;

    public SessionFilterSelection(TagList2 tracks, LocationList locations) {
        this.tracks = tracks;
        this.locations = locations;
    }
}
