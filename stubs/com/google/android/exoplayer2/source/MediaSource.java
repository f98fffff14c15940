/*
 * Stand-in for ExoPlayer's MediaSource (com.google.android.exoplayer:exoplayer, not served).
 */
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
