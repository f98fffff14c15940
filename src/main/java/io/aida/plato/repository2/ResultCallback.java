/*
 * Callback for an asynchronous outcome, receiving whether it succeeded and the result, which the
 * callers here set to null on failure.
 */
package io.aida.plato.repository2;

public abstract class ResultCallback<T> {

    public abstract void onResult(boolean success, T result);
}
