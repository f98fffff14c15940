/*
 * Stand-in for Fabric (io.fabric.sdk.android:fabric, not served): there is no Fabric service here; the kits
 * handed to with() are already set up by their builders.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }
}
