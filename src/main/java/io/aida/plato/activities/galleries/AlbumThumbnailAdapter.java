/*
 * Adapts a GalleryList into a RecyclerView of album thumbnails. Each item shows a cover and a
 * title over a themed gradient. bindHolder stores the album on its holder, and the holder's click
 * handler reads it to open AlbumModalActivity with that album's JSON, the level and the feature
 * id. Theme colours come from a single ThemeStyler built for the adapter's level.
 */
package io.aida.plato.activities.galleries;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.base.BaseViewHolder;
import io.aida.plato.activities.base.ThemeStyler;
import io.aida.plato.components.aspectviews.CoverImageView;
import io.aida.plato.model.Gallery2;
import io.aida.plato.model.GalleryList;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.util.IntentBuilder;

public class AlbumThumbnailAdapter extends RecyclerView.Adapter<AlbumThumbnailAdapter.AlbumViewHolder> {

    /**
     * The list is held as given, so getItemCount and bindHolder always reflect its current
     * contents.
     */
    private final GalleryList albums;
    private OrganisationLevel level;
    private final LayoutInflater inflater;
    private Context context;
    private String featureId;
    /**
     * Built once per adapter and shared by every holder through applyTheme.
     */
    private final ThemeStyler themer;

    public AlbumThumbnailAdapter(Context context, GalleryList dataset, OrganisationLevel level, String featureId) {
        this.albums = dataset;
        this.level = level;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.featureId = featureId;
        this.themer = new ThemeStyler(context, level);
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return inflateHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(AlbumViewHolder albumViewHolder, int i) {
        bindHolder(albumViewHolder, i);
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    public AlbumViewHolder inflateHolder(ViewGroup viewGroup, int viewType) {
        return new AlbumViewHolder(inflater.inflate(R.layout.gallery_item_thumbnail, viewGroup, false));
    }

    public void bindHolder(final AlbumViewHolder holder, int position) {
       // The album is stored on the holder because onClick reads holder.album; a recycled holder
       // is overwritten on every bind, so a click always opens the album that is currently shown.
       Gallery2 currentAlbum = holder.album = this.albums.get(position);
       holder.cover.setCover(currentAlbum.getCover());
       holder.title.setText(holder.album.getTitle());
       // Colours are applied again on every bind, not only when the holder is created.
       holder.applyTheme();

    }

    public class AlbumViewHolder extends BaseViewHolder implements View.OnClickListener {

        public Gallery2 album;
        public View itemView;
        public CoverImageView cover;
        private final RelativeLayout titleCard;
        private final RelativeLayout captionCard;
        public TextView title;

        public AlbumViewHolder(View v) {
            super(v);
            this.itemView = v;
            this.cover = (CoverImageView) this.itemView.findViewById(com.facebook.R.id.image);
            this.titleCard = (RelativeLayout) this.itemView.findViewById(R.id.title_card);
            this.captionCard = (RelativeLayout) this.itemView.findViewById(R.id.caption_card);
            // The caption card is always hidden, which leaves only the title card over the cover.
            this.captionCard.setVisibility(View.GONE);
            this.title = (TextView) this.itemView.findViewById(com.facebook.R.id.title);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The extra keys "level", "album" and "feature_id" are exactly the ones
            // AlbumModalActivity.onCreate reads; the album travels as its toString JSON and is
            // parsed again there.
            Intent intent = new Intent(context, AlbumModalActivity.class);
            new IntentBuilder(intent)
                    .putParcelable("level", level)
                    .putString("album", this.album.toString())
                    .putString("feature_id", featureId)
                    .apply();
            context.startActivity(intent);
        }


        public void applyTheme() {
            itemView.setBackgroundColor(themer.cardColor());

            // With BOTTOM_TOP, fallbackColor6 is drawn at the bottom edge of the title card and
            // fades into fallbackColor7 at the top.
            int[] colors = new int[] {themer.fallbackColor6(),themer.fallbackColor7()};
            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
            titleCard.setBackground(gd);
            title.setTextColor(themer.fallbackColor1());
        }
    }

}
