/*
 * Callback for results tied to a position, receiving the success flag, the index and the result.
 */
package io.aida.plato.repository2;

public abstract class IndexedResultCallback<T> {

    public abstract void onResult(boolean success, int index, T result);
}
