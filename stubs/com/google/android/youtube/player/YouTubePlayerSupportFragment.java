/*
 * Stand-in for the YouTube Android Player API's YouTubePlayerSupportFragment (Google's zip, never served). A player
 * renders video and is not rebuilt here: initialize() hands its listener a player that renders nothing. It keeps the
 * cued video, the style, the full-screen settings and the state listener; play() reports loading, loaded and started
 * on the main thread, and ended once the video's time (VIDEO_MILLIS, there being no video to measure) has passed on
 * the device's clock. A released player, or the fragment's once it is destroyed, reports nothing more.
 */
package com.google.android.youtube.player;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

    static final long VIDEO_MILLIS = 60_000;

    private Player player;

    public static YouTubePlayerSupportFragment newInstance() {
        return new YouTubePlayerSupportFragment();
    }

    @Override
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        // The developer key is ignored and initialization always succeeds, unlike the real
        // fragment, which can report a failure such as SERVICE_MISSING.
        player = new Player();
        final Player initialized = player;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationSuccess(YouTubePlayerSupportFragment.this, initialized, false);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.release();
        }
    }

    private static class Player implements YouTubePlayer {
        private final Handler main = new Handler(Looper.getMainLooper());
        private String videoId;
        private PlayerStyle style;
        private boolean fullscreen;
        private int fullscreenControlFlags;
        private PlayerStateChangeListener listener;

        @Override
        public void setPlayerStyle(PlayerStyle style) {
            this.style = style;
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            this.listener = listener;
        }

        @Override
        public void setFullscreen(boolean fullscreen) {
            this.fullscreen = fullscreen;
        }

        @Override
        public void setFullscreenControlFlags(int flags) {
            this.fullscreenControlFlags = flags;
        }

        @Override
        public void cueVideo(String videoId) {
            this.videoId = videoId;
        }

        @Override
        public void play() {
            final String playing = videoId;
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onLoading();
                        listener.onLoaded(playing);
                        listener.onVideoStarted();
                    }
                }
            });
            main.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onVideoEnded();
                    }
                }
            }, VIDEO_MILLIS);
        }

        @Override
        public void release() {
            main.removeCallbacksAndMessages(null);
            listener = null;
        }
    }
}
