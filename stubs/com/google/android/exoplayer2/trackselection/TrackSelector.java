/*
 * Stand-in for ExoPlayer's TrackSelector (com.google.android.exoplayer:exoplayer, not served).
 */
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}
