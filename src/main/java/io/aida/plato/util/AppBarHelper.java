package io.aida.plato.util;

import android.view.View;

public class AppBarHelper {

    /**
     * Flattens the app bar: no elevation shadow under it.
     */
    public static void setup(View appBar) {
        appBar.setStateListAnimator(null);
        appBar.setElevation(0);
    }
}
