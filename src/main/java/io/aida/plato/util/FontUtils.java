/*
 * Provides system sans-serif typefaces in four weights and applies a typeface and text colour to
 * the titles of a TabLayout's tabs.
 */
package io.aida.plato.util;

import android.content.Context;
import android.graphics.Typeface;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class FontUtils {

    public static Typeface loadThinTypeface(Context context) {
        // The faces come from system font family names, so how they look depends on the fonts the
        // device has.
        return Typeface.create("sans-serif-thin", Typeface.NORMAL);
    }

    public static Typeface loadRegularTypeface(Context context) {
        return Typeface.create("sans-serif", Typeface.NORMAL);
    }

    public static Typeface loadMediumTypeface(Context context) {
        return Typeface.create("sans-serif-medium", Typeface.NORMAL);
    }

    public static Typeface loadBoldTypeface(Context context) {
        return Typeface.create("sans-serif", Typeface.BOLD);
    }

    /**
     * Sets the font and text color of every tab title.
     */
    public static void applyTabFont(TabLayout tabLayout, Typeface typeface, int color) {
        // Child 0 is cast to the strip that holds the tab views, and each tab's TextView children
        // get the font and colour; only tabs that exist now are changed, so call this after all
        // tabs are added.
        ViewGroup tabStrip = (ViewGroup) tabLayout.getChildAt(0);
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            View tab = tabStrip.getChildAt(i);
            // Children that are not ViewGroups are skipped instead of cast.
            if (tab instanceof ViewGroup) {
                ViewGroup tabView = (ViewGroup) tab;
                for (int j = 0; j < tabView.getChildCount(); j++) {
                    if (tabView.getChildAt(j) instanceof TextView) {
                        TextView title = (TextView) tabView.getChildAt(j);
                        title.setTypeface(typeface);
                        title.setTextColor(color);
                    }
                }
            }
        }
    }
}
