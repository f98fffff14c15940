/*
 * Lists the audio items of one Gallery2 and drives a shared JcPlayerView from row taps. A tap
 * replaces the player's playlist with items built from playlist.itemsFrom(tapped item), plays its
 * first entry and registers a status listener. selectedAudio marks the single row that shows the
 * now-playing wave. A tap sets it, onPlaying updates it by matching ids, and onStopped clears it.
 * Each change goes through setSelected, which rebinds every visible row.
 */
package io.aida.plato.activities.galleries;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.ocpsoft.prettytime.PrettyTime;

import io.aida.plato.AppConfig;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.base.BaseViewHolder;
import io.aida.plato.activities.base.StringResolver;
import io.aida.plato.activities.base.ThemeStyler;
import io.aida.plato.components.jcplayer.JcAudio;
import io.aida.plato.components.jcplayer.JcPlayerStatusListener;
import io.aida.plato.components.jcplayer.JcPlayerView;
import io.aida.plato.components.jcplayer.JcStatus;
import io.aida.plato.components.jcplayer.Origin;
import io.aida.plato.model.Gallery2;
import io.aida.plato.model.MediaItem;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.collections.Filters;
import io.aida.plato.util.collections.Mapper;
import io.aida.plato.util.collections.Predicate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AudioAdapter extends RecyclerView.Adapter<AudioAdapter.AudioViewHolder> {

    /**
     * The item treated as playing, or null when nothing plays. onBindViewHolder compares it with
     * equals to choose which row shows the wave.
     */
    private MediaItem selectedAudio;
    private final PrettyTime timeFormatter;
    private Gallery2 playlist;
    protected StringResolver strings;

    /**
     * The items given to the player on the most recent tap. Player positions index into this list,
     * and its size decides when "next" is disabled.
     */
    private List<MediaItem> audioList = new ArrayList<>();
    private final ThemeStyler theme;
    private final LayoutInflater inflater;
    private JcPlayerView player;
    private String featureId;
    private Activity activity;
    private final OrganisationLevel feature;

    /**
     * Tinted once with the card text colour and shared by every row's nowPlaying image.
     */
    private final Bitmap waveBitmap;

    public AudioAdapter(Activity activity, OrganisationLevel feature, String featureId, Gallery2 playlist, JcPlayerView player) {

        this.playlist = playlist;
        inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.player = player;
        this.featureId = featureId;
        theme = new ThemeStyler(activity, feature);
        // PrettyTime renders dates relative to now, for example "2 days ago", using the locale
        // AppConfig returns for this feature.
        timeFormatter = new PrettyTime().setLocale(AppConfig.INSTANCE
                .getLocale(activity, feature));
        strings = new StringResolver(activity, feature);

        waveBitmap = ImageUtils.tintedBitmap(activity, R.drawable.audio_wave, theme.textOnCardColor());
        this.feature = feature;
    }

    @Override
    public AudioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AudioViewHolder(inflater.inflate(R.layout.audio_thumbnail, parent, false));
    }

    @Override
    public void onBindViewHolder(AudioViewHolder holder, int position) {

        holder.audio = playlist.getGalleryItems().get(position);

        holder.time.setText(timeFormatter.format(holder.audio.getCreatedAt()));

        holder.title.setText(holder.audio.getCaption());


        // The item's own image URL comes first. Failing that, the first image of the gallery cover
        // is used when the cover is not empty. When neither exists, no load starts and the
        // ImageView keeps whatever it held.
        if (StringUtils.isNotEmpty(holder.audio.getImageUrl())) {
            Picasso.get().load(holder.audio.getImageUrl())
                    .into(holder.thumbnail);
        }else{
            if (!playlist.getCover().isEmpty()) {
                Picasso.get().load((String) playlist.getCover().getImages().get(0))
                        .into(holder.thumbnail);
            }
        }

        // Only the row whose item equals selectedAudio shows the wave, and every other row hides
        // it with GONE so it takes no space.
        if(selectedAudio != null && selectedAudio.equals(holder.audio)) {
            holder.nowPlaying.setVisibility(View.VISIBLE);
        }else{
            holder.nowPlaying.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return playlist.getGalleryItems().size();
    }

    public class AudioViewHolder extends BaseViewHolder {
        public MediaItem audio;
        public View itemView;

        private final ImageView thumbnail;
        public TextView title;
        private final TextView time;
        private final ImageView nowPlaying;

        public AudioViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            title = (TextView) this.itemView.findViewById(R.id.title);

            time = (TextView) this.itemView.findViewById(R.id.time);
            thumbnail = (ImageView) this.itemView.findViewById(R.id.image_thumbnail);

            nowPlaying = (ImageView) this.itemView.findViewById(R.id.now_playing);

            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no player view, a tap does nothing at all.
                    if (player != null) {

                        player.setVisibility(View.VISIBLE);

                        // Removes the audio now loaded before the playlist is replaced. Any
                        // exception from this step is swallowed, so the new playlist is still
                        // built.
                        try {

                            JcAudio jcaudio = player.getCurrentAudio();

                            if (jcaudio != null) {
                                player.removeAudio(jcaudio);
                            }

                        } catch (Exception e) {

                        }

                        // The row's bound item decides where the new list starts. The result is
                        // stored in the field, so the status listener below sees the same list.
                        audioList = playlist.itemsFrom(audio);

                        List<JcAudio> playerList = Filters.map(audioList, new Mapper<MediaItem, JcAudio>() {
                            @Override
                            public JcAudio map(MediaItem item) {
                                // Each JcAudio carries the MediaItem id, which onPlaying later
                                // uses to map the playing entry back to a gallery item.
                                return new JcAudio(item.getCaption(), item.getMediaUrl(), Origin.URL, item.getId());
                            }
                        });

                        player.initPlaylist(playerList, activity, feature, featureId);

                        // Always starts with entry 0 of the freshly built player playlist.
                        player.playAudio((JcAudio) player.getMyPlaylist().get(0), activity, feature, featureId);

                        setSelected(audio);

                        player.registerStatusListener(new JcPlayerStatusListener() {
                            @Override
                            public void onPlaying(final JcStatus status) {
                                // "Previous" is disabled at position 0 and "next" at the last
                                // index of audioList. With 4 items, position 3 disables "next".
                                // With a single item, position 0 disables both.
                                if (status.getJcAudio().getPosition() == 0) {
                                    player.disablePrevious();
                                } else {
                                    player.enablePrevious();
                                }

                                if (status.getJcAudio().getPosition() == audioList.size() -1) {
                                    player.disableNext();
                                } else {
                                    player.enableNext();
                                }


                                // The search covers the full gallery, not just audioList, by
                                // comparing ids. If no item matches, the highlight stays where it
                                // was.
                                MediaItem item = Filters.find(playlist.getGalleryItems(), new Predicate<MediaItem>() {
                                    @Override
                                    public boolean test(MediaItem item) {
                                        return item.getId().equals(status
                                                .getJcAudio().getId());
                                    }
                                });


                                if(item != null){
                                    setSelected(item);
                                }


                            }

                            @Override
                            public void onCompleted(JcStatus status) {

                            }

                            @Override
                            public void onTimeChanged(JcStatus status) {

                            }

                            @Override
                            public void onPrepared(JcStatus status) {

                            }

                            @Override
                            public void onContinued(JcStatus status) {

                            }

                            @Override
                            public void onPaused(JcStatus status) {

                            }

                            @Override
                            public void onStopped() {


                                // When playback stops, the player is hidden and the highlight is
                                // removed from every row.
                                player.setVisibility(View.GONE);

                                setSelected(null);
                            }
                        });
                    }
                }
            });

            applyStyle();
        }

        /**
         * Notifies the whole data set because both the old and the new highlighted rows must
         * rebind, and their positions are not tracked.
         */
        private void setSelected(MediaItem audio) {
            selectedAudio = audio;
            notifyDataSetChanged();
        }

        public void applyStyle() {
            // Called once from the constructor, so a holder's styling is fixed when it is created,
            // not on each bind.
            theme.applyCardTexts(Arrays.asList(new TextView[]{title, time}));
            itemView.setBackgroundColor(theme.cardColor());
            nowPlaying.setImageBitmap(waveBitmap);
        }
    }


}
