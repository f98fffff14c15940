/*
 * Contract for loading a page of T with extra params, reported through a ResultCallback.
 */
package io.aida.plato.data.base;

import io.aida.plato.repository2.ResultCallback;

public interface Fetchable<T> {
    void fetch(String page, String params, ResultCallback<T> callback);
}
