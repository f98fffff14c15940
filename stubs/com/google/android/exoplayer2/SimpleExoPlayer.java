/*
 * Stand-in for ExoPlayer's SimpleExoPlayer (com.google.android.exoplayer:exoplayer, not served). No ExoPlayer here: it keeps
 * the source, repeat mode and play-when-ready it is given and plays nothing.
 */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;

public class SimpleExoPlayer implements Player {

    private MediaSource mediaSource;
    private int repeatMode;
    private boolean playWhenReady;

    SimpleExoPlayer() {
    }

    public void prepare(MediaSource mediaSource) {
        this.mediaSource = mediaSource;
    }

    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    @Override
    public void stop() {
        stop(false);
    }

    public void stop(boolean reset) {
        playWhenReady = false;
        if (reset) {
            mediaSource = null;
        }
    }

    @Override
    public void release() {
        // This only stops and drops the source; ExoPlayer's release frees the player for good.
        stop(true);
    }
}
