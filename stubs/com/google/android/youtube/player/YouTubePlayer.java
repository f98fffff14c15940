/*
 * Stand-in for the YouTube Android Player API's YouTubePlayer (Google's zip, never served): the interface of the
 * player that YouTubePlayerSupportFragment hands out, which renders nothing.
 */
package com.google.android.youtube.player;

public interface YouTubePlayer {

    /**
     * Only MINIMAL here; the real API also has DEFAULT and CHROMELESS.
     */
    enum PlayerStyle {
        MINIMAL
    }

    enum ErrorReason {
        UNKNOWN
    }

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }

    void setPlayerStyle(PlayerStyle style);

    void setPlayerStateChangeListener(PlayerStateChangeListener listener);

    void setFullscreen(boolean fullscreen);

    void setFullscreenControlFlags(int flags);

    void cueVideo(String videoId);

    void play();

    void release();
}
