/*
 * Stand-in for play-services-maps' UiSettings (com.google.android.gms:play-services-maps, not served).
 */
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean mapToolbarEnabled = true;

    public void setMapToolbarEnabled(boolean enabled) {
        this.mapToolbarEnabled = enabled;
    }
}
