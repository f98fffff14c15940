/*
 * Plays one YouTube video in a fullscreen activity. onCreate reads the level, the video, item,
 * album and feature ids from the extras and throws if the level, video id or feature id is
 * missing. It then installs a YouTubePlayerSupportFragment and initialises it with the app's API
 * key. On a fresh start the player cues and plays the video. When the video ends, showPlayerError
 * may record the item against the user in GalleryItemRepository. Playback or initialisation errors
 * only produce toasts.
 */
package io.aida.plato.activities.galleries;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

import io.aida.plato.AppPreferences;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.base.StringResolver;
import io.aida.plato.model.ItemRef;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.repository2.GalleryItemRepository;
import io.aida.plato.util.Action;
import io.aida.plato.util.LoginGuard;
import io.aida.plato.util.Toasts;
import io.aida.plato.util.json.JsonBuilder;

import org.json.JSONObject;

public class YouTubeFullScreenPlayerActivity  extends AppCompatActivity {

    private OrganisationLevel level;
    private String videoId;
    /**
     * Together with albumId this is optional; without an album id, nothing is recorded when the
     * video ends.
     */
    private String itemId;
    private String featureSelectionId;
    private String albumId;
    protected StringResolver labels;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        this.level = extras.getParcelable("level");
        this.videoId = extras.getString("video_id");
        this.itemId = extras.getString("item_id");
        this.albumId = extras.getString("album_id");
        this.featureSelectionId = extras.getString("feature_id");

        labels = new StringResolver(this, level);

        // Item and album ids are not checked here, so only a missing level, video id or feature id
        // stops the activity.
        if (this.level == null || videoId == null || featureSelectionId == null) throw new IllegalStateException("YouTubeFullScreenPlayerActivity needs video id and feature selection id");

        // Android requires window features to be requested before setContentView, so these calls
        // must stay above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.youtube_fullscreen);

        YouTubePlayerSupportFragment playerFragment = YouTubePlayerSupportFragment.newInstance();
        // The fragment is placed in youtube_layout before initialize is called on it.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.youtube_layout, playerFragment).commit();

        playerFragment.initialize(getString(R.string.youtube_api_key), new YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean b) {
                youTubePlayer.setFullscreen(true);
                // Zero clears all of the player's default fullscreen control flags.
                youTubePlayer.setFullscreenControlFlags(0);
                // The flag is true when the player was restored; only a fresh player is cued and
                // started, and a restored one keeps its current state.
                if (!b) {
                    youTubePlayer.cueVideo(videoId);
                    youTubePlayer.play();
                }
                youTubePlayer.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {
                    @Override
                    public void onLoading() {
                    }

                    @Override
                    public void onAdStarted() {
                    }

                    @Override
                    public void onVideoStarted() {

                    }

                    @Override
                    public void onVideoEnded() {
                        // Reaching the end of the video is what calls showPlayerError, which in
                        // turn records the item.
                        showPlayerError();
                    }

                    @Override
                    public void onError(YouTubePlayer.ErrorReason errorReason) {
                        Toasts.showToast(YouTubeFullScreenPlayerActivity.this, labels.getString("gallery.message.error"));
                    }

                    @Override
                    public void onLoaded(String s) {

                    }
                });
            }

            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
                // The failure result's own string is shown as the message, so it is not localised
                // through labels.
                String errorMessage = youTubeInitializationResult.toString();
                Toasts.showToast(YouTubeFullScreenPlayerActivity.this, errorMessage);
            }
        });

    }

    // Stores a reference to the played item for the user if none exists yet
    private void showPlayerError() {
        // The recording step runs through LoginGuard.runIfLoggedIn with this activity and level.
        LoginGuard.runIfLoggedIn(this, level, new Action() {
            @Override
            public void execute() {
                if (albumId != null) {
                    GalleryItemRepository itemRepository = new GalleryItemRepository(YouTubeFullScreenPlayerActivity.this, featureSelectionId, level, albumId);
                    ItemRef selected = itemRepository.getItem(itemId);
                    // A reference that already exists is left alone, so watching the same video
                    // again does not save a duplicate.
                    if (selected == null) {
                        JSONObject json = new JsonBuilder()
                                .put("user_id", AppPreferences.getAttendeeIdentity(YouTubeFullScreenPlayerActivity.this, level))
                                .put("item_id", itemId)
                                .put("feature_selection_id", featureSelectionId)
                                .put("album_id", albumId)
                                .build();
                        // The new reference holds the user identity for this level along with the
                        // item, feature selection and album ids, and is saved and synced through
                        // the repository.
                        itemRepository.saveAndSync(new ItemRef(json));
                    }
                }
            }
        });

    }

}
