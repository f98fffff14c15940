/*
 * Stand-in for ExoPlayer's Player (com.google.android.exoplayer:exoplayer, not served): a media player.
 */
package com.google.android.exoplayer2;

public interface Player {

    void stop();

    void release();
}
