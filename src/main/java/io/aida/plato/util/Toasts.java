/*
 * Shows toast messages: showToast for a long duration, and the two other methods for a short one,
 * which behave the same here.
 */
package io.aida.plato.util;

import android.content.Context;
import android.widget.Toast;

public class Toasts {

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showAltToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showSecondaryToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
