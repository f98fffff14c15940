/*
 * Plain holder pairing a navigation entry's bitmap icon with its title; unlike the JSON models it
 * keeps no JSON text.
 */
package io.aida.plato.model;

import android.graphics.Bitmap;

public class NavItem {

    private final Bitmap icon;
    private final String title;

    public NavItem(Bitmap icon, String title) {
        this.icon = icon;
        this.title = title;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }
}
