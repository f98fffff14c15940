/*
 * Wraps a result callback around a fragment so that results reach onResult only while that
 * fragment reports itself attached. The fragment is fixed at construction and can be read back
 * through getFragment.
 */
package io.aida.plato.repository2;

import io.aida.plato.activities.base.StarterFragment;

public abstract class ActivityBoundCallback<T> {
    private StarterFragment activity;

    public ActivityBoundCallback(StarterFragment activity) {
        // A null fragment is rejected at once, so dispatch can call isAttached without a null
        // check.
        if (activity == null) {
            throw new IllegalStateException();
        }
        this.activity = activity;
    }

    // Delivers the result only while the fragment is still attached
    public void dispatch(boolean isCache, T result) {
        if (activity.isAttached()) {
            onResult(isCache, result);
        }
    }

    protected abstract void onResult(boolean isCache, T result);

    public StarterFragment getFragment() {
        return activity;
    }
}
