/*
 * Plays the video at the "video_path" extra full screen inside the modal frame, with standard
 * media controls and no header title.
 */
package io.aida.plato.components.camera;

import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

public class FullScreenPlayerModalActivity extends ModalActivity {

    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The modal's action button has no use here, so it is hidden and onActionClick does
        // nothing.
        hideActionButton();
    }

    @Override
    public void setupViews() {
        // The VideoView is built in code and stretched to fill the layout's fragment container.
        videoView = new VideoView(this);
        ((ViewGroup) findViewById(R.id.fragment_container)).addView(videoView,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setupData() {
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        // Playback starts as soon as the URI is set, without waiting for a tap.
        videoView.setVideoURI(Uri.parse(extras.getString("video_path")));
        videoView.start();
    }

    @Override
    public void refresh() {
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.feature_modal;
    }

    @Override
    protected String getHeaderTitle() {
        return "";
    }

    @Override
    protected void onActionClick() {
    }

    @Override
    protected void onPause() {
        // Playback is paused whenever the screen leaves the foreground.
        videoView.pause();
        super.onPause();
    }
}
