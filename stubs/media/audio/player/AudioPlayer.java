/*
 * Stand-in for the audio player module media.audio.player (not in the first commit, not served): plays a Uri
 * with the platform MediaPlayer from a play/pause button that it attaches to a container.
 */
package media.audio.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class AudioPlayer {

    private Context context;
    private Uri uri;
    private MediaPlayer mediaPlayer;
    private Button button;
    private ViewGroup container;

    public AudioPlayer load(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
        return this;
    }

    public AudioPlayer attachTo(ViewGroup container, LayoutInflater inflater) {
        this.container = container;
        button = new Button(inflater.getContext());
        button.setText("\u25B6");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
        container.addView(button);
        return this;
    }

    private void toggle() {
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer.create(context, uri);
            if (mediaPlayer == null) {
                return;
            }
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    button.setText("\u25B6");
                }
            });
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            button.setText("\u25B6");
        } else {
            mediaPlayer.start();
            button.setText("\u275A\u275A");
        }
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (container != null) {
            container.removeView(button);
            container = null;
        }
    }
}
