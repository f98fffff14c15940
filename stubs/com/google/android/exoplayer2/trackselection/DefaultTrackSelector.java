/*
 * Stand-in for ExoPlayer's DefaultTrackSelector (com.google.android.exoplayer:exoplayer, not served).
 */
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector extends TrackSelector {

    private final TrackSelection.Factory trackSelectionFactory;

    /**
     * Stores the factory; selects no tracks.
     */
    public DefaultTrackSelector(TrackSelection.Factory trackSelectionFactory) {
        this.trackSelectionFactory = trackSelectionFactory;
    }
}
