/*
 * Stand-in for the YouTube Android Player API's YouTubeInitializationResult (Google's zip, never served).
 */
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    /**
     * Only one value here; the real API has many more results.
     */
    SERVICE_MISSING
}
