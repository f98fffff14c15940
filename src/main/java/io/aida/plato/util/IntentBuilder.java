/*
 * Collects extras in its own Bundle through chained put calls and copies them onto the wrapped
 * intent when apply is called.
 */
package io.aida.plato.util;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

public class IntentBuilder {

    private final Intent intent;
    /**
     * Nothing reaches the intent until apply, so puts made after apply only show up on a later
     * apply.
     */
    private final Bundle extras = new Bundle();

    public IntentBuilder(Intent intent) {
        this.intent = intent;
    }

    public IntentBuilder putString(String key, String value) {
        extras.putString(key, value);
        return this;
    }

    public IntentBuilder putInt(String key, int value) {
        extras.putInt(key, value);
        return this;
    }

    public IntentBuilder putBoolean(String key, boolean value) {
        extras.putBoolean(key, value);
        return this;
    }

    public IntentBuilder putParcelable(String key, Parcelable value) {
        extras.putParcelable(key, value);
        return this;
    }

    public IntentBuilder putStringArray(String key, String[] value) {
        extras.putStringArray(key, value);
        return this;
    }

    public Intent apply() {
        // Merges into the given intent, replacing any extras with the same keys, and returns that
        // same intent.
        intent.putExtras(extras);
        return intent;
    }
}
