/*
 * Stand-in for play-services-maps' Marker (com.google.android.gms:play-services-maps, not served): a marker added to
 * the map, with its title and the object the app tags it with.
 */
package com.google.android.gms.maps.model;

public final class Marker {

    private final MarkerOptions options;
    private Object tag;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public String getTitle() {
        return options.getTitle();
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
