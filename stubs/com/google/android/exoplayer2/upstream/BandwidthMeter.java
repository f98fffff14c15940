/*
 * Stand-in for ExoPlayer's BandwidthMeter (com.google.android.exoplayer:exoplayer, not served).
 */
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
}
