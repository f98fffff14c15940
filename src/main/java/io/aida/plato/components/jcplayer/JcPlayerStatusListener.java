/*
 * Receives player events; each one carries a status naming the current audio, except onStopped,
 * which takes none.
 */
package io.aida.plato.components.jcplayer;

public interface JcPlayerStatusListener {

    void onPlaying(JcStatus status);

    void onCompleted(JcStatus status);

    void onTimeChanged(JcStatus status);

    void onPrepared(JcStatus status);

    void onContinued(JcStatus status);

    void onPaused(JcStatus status);

    void onStopped();
}
