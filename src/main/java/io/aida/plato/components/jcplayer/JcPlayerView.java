/*
 * Builds its own row of previous, play-pause and next buttons plus a title, and plays one JcAudio
 * at a time in a fresh MediaPlayer. initPlaylist numbers the audios by index, and those positions
 * drive the previous and next buttons and the advance on completion. Each start releases the old
 * player, prepares the new one asynchronously and logs an "Audio" analytics event. The single
 * registered status listener hears prepared, playing, paused, continued, completed and stopped.
 * stop() also cancels the ongoing notification that createNotification posts while audio plays.
 */
package io.aida.plato.components.jcplayer;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.support.v4.app.NotificationCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.aida.plato.AppPreferences;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.base.ThemeStyler;
import io.aida.plato.model.AnalyticsEvent;
import io.aida.plato.repository2.AnalyticsReporter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

// Plays a playlist of audio urls with the platform MediaPlayer: previous / play-pause / next and the title
public class JcPlayerView extends LinearLayout {

    /**
     * Derived from a fixed string, so notify and cancel address the same notification.
     */
    private static final int NOTIFICATION_ID = "jcplayer".hashCode();

    private final ImageButton previousButton;
    private final ImageButton playButton;
    private final ImageButton nextButton;
    private final TextView titleView;
    /**
     * Holds at most one listener, since registering clears the list first.
     */
    private final List<JcPlayerStatusListener> statusListeners = new ArrayList<>();
    private List<JcAudio> playlist = new ArrayList<>();
    /**
     * Null when nothing is loaded; togglePlay and createNotification check for that.
     */
    private MediaPlayer mediaPlayer;
    private JcAudio currentAudio;
    /**
     * Context for analytics and for moving to another item; replaced on each playAudio call.
     */
    private Activity activity;
    private OrganisationLevel level;
    private String featureId;

    public JcPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        previousButton = addButton(android.R.drawable.ic_media_previous);
        // Starts with the pause icon, matching the state right after playAudio.
        playButton = addButton(android.R.drawable.ic_media_pause);
        nextButton = addButton(android.R.drawable.ic_media_next);
        titleView = new TextView(context);
        titleView.setSingleLine(true);
        // Zero width with weight 1 gives the title all the space left after the three buttons.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        previousButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentAudio != null) {
                    // playAt ignores positions outside the playlist, so previous on the first item
                    // and next on the last do nothing.
                    playAt(currentAudio.getPosition() - 1);
                }
            }
        });
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentAudio != null) {
                    playAt(currentAudio.getPosition() + 1);
                }
            }
        });
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlay();
            }
        });
    }

    private ImageButton addButton(int icon) {
        ImageButton button = new ImageButton(getContext());
        button.setImageResource(icon);
        button.setBackground(null);
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return button;
    }

    /**
     * Copies the list but sets positions on the audio objects themselves, so three audios get
     * positions 0, 1 and 2; no playback starts here.
     */
    public void initPlaylist(List<JcAudio> playlist, Activity activity, OrganisationLevel level, String featureId) {
        this.playlist = new ArrayList<>(playlist);
        for (int i = 0; i < this.playlist.size(); i++) {
            this.playlist.get(i).setPosition(i);
        }
        this.activity = activity;
        this.level = level;
        this.featureId = featureId;
    }

    /**
     * Returns the internal list itself, not a copy.
     */
    public List<JcAudio> getMyPlaylist() {
        return playlist;
    }

    public JcAudio getCurrentAudio() {
        return currentAudio;
    }

    /**
     * Playback stops only when the removed audio is the current one, compared by reference.
     */
    public void removeAudio(JcAudio audio) {
        playlist.remove(audio);
        if (audio == currentAudio) {
            stop();
        }
    }

    /**
     * Replaces any earlier listener rather than adding one.
     */
    public void registerStatusListener(JcPlayerStatusListener listener) {
        statusListeners.clear();
        statusListeners.add(listener);
    }

    public void playAudio(final JcAudio audio, Activity activity, OrganisationLevel level, String featureId) {
        this.activity = activity;
        this.level = level;
        this.featureId = featureId;
        // The previous player is released before a new one is made, so this view holds one
        // MediaPlayer at a time.
        release();
        currentAudio = audio;
        titleView.setText(audio.getTitle());
        playButton.setImageResource(android.R.drawable.ic_media_pause);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Playback starts only when asynchronous preparation finishes; listeners hear onPrepared
        // before start and onPlaying after it.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                for (JcPlayerStatusListener listener : statusListeners) {
                    listener.onPrepared(new JcStatus(audio));
                }
                mp.start();
                for (JcPlayerStatusListener listener : statusListeners) {
                    listener.onPlaying(new JcStatus(audio));
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                for (JcPlayerStatusListener listener : statusListeners) {
                    listener.onCompleted(new JcStatus(audio));
                }
                // Advances to the next position or stops at the end; with three items, finishing
                // position 2 tests 3 < 3, which is false, so playback stops.
                if (audio.getPosition() + 1 < playlist.size()) {
                    playAt(audio.getPosition() + 1);
                } else {
                    stop();
                }
            }
        });
        try {
            mediaPlayer.setDataSource(audio.getPath());
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            stop();
            return;
        }
        // Logged when preparation is requested, not when sound starts.
        new AnalyticsReporter(activity, level).track(AnalyticsEvent.create(
                "Audio", AppPreferences.getAttendeeIdentity(activity, level), featureId, audio.getId()));
    }

    private void playAt(int position) {
        if (position >= 0 && position < playlist.size()) {
            playAudio(playlist.get(position), activity, level, featureId);
        }
    }

    /**
     * Pauses or resumes the current player and swaps the icon; with no player it does nothing.
     */
    private void togglePlay() {
        if (mediaPlayer == null) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            playButton.setImageResource(android.R.drawable.ic_media_play);
            for (JcPlayerStatusListener listener : statusListeners) {
                listener.onPaused(new JcStatus(currentAudio));
            }
        } else {
            mediaPlayer.start();
            playButton.setImageResource(android.R.drawable.ic_media_pause);
            for (JcPlayerStatusListener listener : statusListeners) {
                listener.onContinued(new JcStatus(currentAudio));
            }
        }
    }

    /**
     * Frees the player, forgets the current audio, removes the notification and tells the
     * listeners.
     */
    private void stop() {
        release();
        currentAudio = null;
        notificationManager().cancel(NOTIFICATION_ID);
        for (JcPlayerStatusListener listener : statusListeners) {
            listener.onStopped();
        }
    }

    /**
     * Can be called repeatedly; a second call finds the field null and does nothing.
     */
    private void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void enablePrevious() {
        setButtonEnabled(previousButton, true);
    }

    public void disablePrevious() {
        setButtonEnabled(previousButton, false);
    }

    public void enableNext() {
        setButtonEnabled(nextButton, true);
    }

    public void disableNext() {
        setButtonEnabled(nextButton, false);
    }

    private void setButtonEnabled(ImageButton button, boolean enabled) {
        button.setEnabled(enabled);
        // Disabled buttons stay visible but are dimmed to 30% opacity.
        button.setAlpha(enabled ? 1.0f : 0.3f);
    }

    public void setTheme(ThemeStyler palette) {
        palette.applyPrimaryColor(this);
        int textColor = palette.textOnPrimaryColor();
        titleView.setTextColor(textColor);
        previousButton.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        playButton.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        nextButton.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
    }

    // Keeps the audio that is playing visible while the screen is in the background
    public void createNotification(int iconResource) {
        // Posts nothing when no audio is loaded or the player is paused or stopped.
        if (currentAudio == null || mediaPlayer == null || !mediaPlayer.isPlaying()) {
            return;
        }
        String channelId = getContext().getPackageName() + "_default";
        // Ongoing, so the user cannot swipe it away; stop() cancels it by the same id.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getContext(), channelId)
                .setSmallIcon(iconResource)
                .setContentTitle(currentAudio.getTitle())
                .setOngoing(true);
        notificationManager().notify(NOTIFICATION_ID, builder.build());
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
