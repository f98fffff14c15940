/*
 * Called once a refresh finishes so the spinner can stop.
 */
package io.aida.plato.components.refresh;

public interface RefreshCompleteHandler {

    void complete();
}
