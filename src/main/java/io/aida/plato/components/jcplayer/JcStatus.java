/*
 * Wraps the audio an event concerns; only code in the same package can create one.
 */
package io.aida.plato.components.jcplayer;

public class JcStatus {

    private final JcAudio jcAudio;

    JcStatus(JcAudio jcAudio) {
        this.jcAudio = jcAudio;
    }

    public JcAudio getJcAudio() {
        return jcAudio;
    }
}
