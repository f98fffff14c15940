/*
 * Stand-in for ExoPlayer's TrackSelection (com.google.android.exoplayer:exoplayer, not served).
 */
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {

    interface Factory {
    }
}
