/*
 * Backs a RecyclerView list of YouTube videos from one gallery album, with one card per gallery
 * item. Each bind resets the card to a spinning progress state and loads the video's thumbnail
 * through a YouTubeThumbnailLoader kept in the holder. That loader is created on first use by
 * initializing the thumbnail view with the API key, then reused on later binds. Tapping a card
 * opens the full-screen player with the level, video, feature, item and album ids, and the share
 * button sends the video's share URL as plain text. Theme colors, tinted icons, the time formatter
 * and the share setting are built once in the constructor and shared by every holder.
 */
package io.aida.plato.activities.galleries;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;
import com.pnikosis.materialishprogress.ProgressWheel;

import io.aida.plato.AppConfig;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.base.BaseViewHolder;
import io.aida.plato.activities.base.StringResolver;
import io.aida.plato.activities.base.ThemeStyler;
import io.aida.plato.app.R;
import io.aida.plato.model.FeatureConfig;
import io.aida.plato.model.Gallery2;
import io.aida.plato.model.MediaItem;
import io.aida.plato.repository2.OrganisationService;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.Toasts;

import org.ocpsoft.prettytime.PrettyTime;

import java.util.Arrays;

public class YouTubeGalleryAdapter extends RecyclerView.Adapter<YouTubeGalleryAdapter.VideoViewHolder> {

    private Gallery2 album;
    private OrganisationLevel level;
    private final LayoutInflater inflater;
    private Activity activity;
    private String featureId;
    protected StringResolver strings;
    private Bitmap shareIcon;
    private final Bitmap videoIcon;
    private final PrettyTime timeFormatter;
    private final ThemeStyler colors;
    private final ShareSettings shareEnabled;

    /**
     * Everything that is the same for every card is prepared up front. Both icons are tinted once,
     * and the same two bitmaps are then set on every holder by applyTheme.
     */
    public YouTubeGalleryAdapter(Activity activity, Gallery2 album, OrganisationLevel level, String featureId) {
        this.album = album;
        this.level = level;
        this.inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.featureId = featureId;
        this.colors = new ThemeStyler(activity, level);
        this.shareIcon = ImageUtils.tintedBitmap(activity, R.drawable.share, this.colors.textOnCardColor());
        this.videoIcon = ImageUtils.tintedBitmap(activity, R.drawable.video_call_filled, this.colors.fallbackColor1());
        this.timeFormatter = new PrettyTime().setLocale(AppConfig.INSTANCE.getLocale(activity, level));
        this.strings = new StringResolver(activity, level);
        OrganisationService api = new OrganisationService(activity, level);
        // The feature with featureId is looked up in the current organisation, and its config
        // decides whether the share buttons are shown.
        FeatureConfig organisationId = api.current().getFeatureById(this.featureId).getConfig();
        this.shareEnabled = new ShareSettings(organisationId);
    }

    /**
     * Every row uses the same layout, so viewType is not consulted.
     */
    public VideoViewHolder createCard(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.youtube_thumbnail, parent, false);
        VideoViewHolder videoViewHolder = new VideoViewHolder(itemView);
        return videoViewHolder;

    }

    /**
     * Binds the gallery item at position and starts its thumbnail load. Holders are recycled, so
     * the progress wheel is shown and the thumbnail and play overlay are hidden first. This keeps
     * a previous video's image from appearing while the new one loads; the thumbnail listener
     * reverses this state once loading finishes.
     */
    public void bindVideo(final VideoViewHolder holder, int position) {

        // The holder keeps the item so its click handlers and the thumbnail callbacks act on
        // whatever was bound last.
        holder.video = album.getGalleryItems().get(position);
        holder.progressWheel.setVisibility(View.VISIBLE);
        holder.thumbnail.setVisibility(View.GONE);
        holder.progressWheel.spin();
        holder.videoImageContainer.setVisibility(View.GONE);
        holder.videoImage.setVisibility(View.GONE);
        holder.timeText.setText(timeFormatter.format(holder.video.getCreatedAt()));

        // Shows the thumbnail and the play overlay once the thumbnail has loaded
        final YouTubeThumbnailLoader.OnThumbnailLoadedListener thumbnailListener = new YouTubeThumbnailLoader.OnThumbnailLoadedListener() {

            @Override
            public void onThumbnailError(YouTubeThumbnailView youTubeThumbnailView, YouTubeThumbnailLoader.ErrorReason errorReason) {

                Toasts.showToast(activity, strings.getString("gallery.message.error"));
            }

            @Override
            public void onThumbnailLoaded(YouTubeThumbnailView youTubeThumbnailView, String videoId) {
                holder.progressWheel.setVisibility(View.GONE);
                youTubeThumbnailView.setVisibility(View.VISIBLE);
                holder.videoImageContainer.setVisibility(View.VISIBLE);
                holder.videoImage.setVisibility(View.VISIBLE);
            }
        };

        // Once this holder has a loader it is reused. Setting the new listener before setVideo
        // makes the load callback update this binding rather than an earlier one. Without a
        // loader, the view is initialized with the API key and hands back a loader through the
        // callback below.
        if (holder.thumbnailLoader != null) {
            holder.thumbnailLoader.setOnThumbnailLoadedListener(thumbnailListener);
            holder.thumbnailLoader.setVideo(holder.video.getVideoId());
        } else holder.thumbnail.initialize(activity.getString(R.string.youtube_api_key), new YouTubeThumbnailView.OnInitializedListener() {

            @Override
            public void onInitializationSuccess(YouTubeThumbnailView youTubeThumbnailView, YouTubeThumbnailLoader youTubeThumbnailLoader) {
                // If a loader was already stored by an earlier initialization that finished in the
                // meantime, it is released before being replaced, so the holder keeps only one.
                if (holder.thumbnailLoader != null) {
                    holder.thumbnailLoader.release();
                }
                holder.thumbnailLoader = youTubeThumbnailLoader;
                youTubeThumbnailLoader.setOnThumbnailLoadedListener(thumbnailListener);
                // holder.video is read when initialization completes, so the video loaded is the
                // one bound most recently, which may differ from the one bound when initialize was
                // called.
                youTubeThumbnailLoader.setVideo(holder.video.getVideoId());
            }

            @Override
            public void onInitializationFailure(YouTubeThumbnailView youTubeThumbnailView, YouTubeInitializationResult youTubeInitializationResult) {

                Toasts.showToast(activity, strings.getString("gallery.message.error"));
            }
        });

        holder.titleText.setText(holder.video.getTitle());
    }

    @Override
    public YouTubeGalleryAdapter.VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        YouTubeGalleryAdapter.VideoViewHolder viewHolder = createCard(parent, viewType);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(YouTubeGalleryAdapter.VideoViewHolder holder, int position) {
        this.bindVideo(holder, position);
    }

    /**
     * Equals the number of items in the album; bindVideo indexes the same list by position.
     */
    @Override
    public int getItemCount() {
        return album.getGalleryItems().size();
    }

    /**
     * Inner class, so its handlers read the adapter's activity, level, featureId, album, share
     * setting and shared theme objects directly.
     */
    public class VideoViewHolder extends BaseViewHolder {
        private final ProgressWheel progressWheel;
        public MediaItem video;
        public View rootView;
        public TextView titleText;
        private final TextView timeText;
        public YouTubeThumbnailView thumbnail;
        private YouTubeThumbnailLoader thumbnailLoader;
        private final ImageView shareButton;
        private final ImageView videoImage;
        private final RelativeLayout videoImageContainer;

        public VideoViewHolder(View view) {
            super(view);
            rootView = view;
            this.thumbnail = (YouTubeThumbnailView) itemView.findViewById(R.id.youtube_thumbnail);
            this.progressWheel = (ProgressWheel) itemView.findViewById(R.id.progress_wheel);
            this.shareButton = (ImageView) itemView.findViewById(R.id.share);

            this.titleText = (TextView) rootView.findViewById(R.id.title);
            this.timeText = (TextView) rootView.findViewById(R.id.time);

            this.videoImageContainer = (RelativeLayout) rootView.findViewById(R.id.video_image_view);
            this.videoImage = (ImageView) rootView.findViewById(R.id.video_image);

            progressWheel.setVisibility(View.GONE);
            // The extras are read from the fields at click time, so they describe the item last
            // bound to this holder.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, YouTubeFullScreenPlayerActivity.class);
                    new IntentBuilder(intent).putParcelable("level", level).
                            putString("video_id", video.getVideoId()).
                            putString("feature_id", featureId).
                            putString("item_id", video.getItemId()).
                            putString("album_id", album.getId()).apply();
                    activity.startActivity(intent);
                }
            });

            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, video.getShareUrl());
                    sendIntent.setType("text/plain");
                    activity.startActivity(Intent.createChooser(sendIntent, "Share Url"));
                }
            });
            // The share button's visibility is fixed when the holder is created, from the
            // adapter-wide share setting.
            shareButton.setVisibility(shareEnabled.isShareEnabled() ? View.VISIBLE : View.GONE);
            this.applyTheme();
        }


        /**
         * Styles the texts, card background and progress bar with the level's theme. It then sets
         * the two icons that were tinted in the adapter constructor.
         */
        public void applyTheme() {

            colors.applyCardTexts(Arrays.asList(titleText, timeText));
            rootView.setBackgroundColor(colors.cardColor());
            progressWheel.setBarColor(colors.textOnCardColor());
            videoImageContainer.setBackgroundColor(colors.fallbackColor6());
            videoImage.setImageBitmap(videoIcon);
            shareButton.setImageBitmap(shareIcon);
        }
    }


}
