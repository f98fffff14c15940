/*
 * Contract that exposes a count and hands an Object result to a ResultCallback.
 */
package io.aida.plato.activities.base;

import io.aida.plato.repository2.ResultCallback;

public interface Callback {
    int getCount();
    void deliver(ResultCallback<Object> callback);
}
