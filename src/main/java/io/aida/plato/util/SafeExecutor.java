/*
 * Runs an action and logs any Exception it throws instead of passing it on; Errors still
 * propagate.
 */
package io.aida.plato.util;

import android.util.Log;

public class SafeExecutor {

    public static void runSafely(Action action) {
        try {
            action.execute();
        } catch (Exception e) {
            Log.e("SafeExecutor", "Action failed", e);
        }
    }
}
