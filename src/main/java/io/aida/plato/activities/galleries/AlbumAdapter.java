/*
 * Shows the media items of one Gallery2 as image thumbnails, and each tap opens
 * ImagesPagerModalActivity with the tapped item. The inner view holder reads the adapter's
 * context, feature, albums and theme directly. Binding stores the item on the holder, and the
 * click handler later sends that item, together with the whole gallery, as strings.
 */
package io.aida.plato.activities.galleries;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.base.BaseViewHolder;
import io.aida.plato.activities.base.ThemeStyler;
import io.aida.plato.model.Gallery2;
import io.aida.plato.model.MediaItem;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.util.IntentBuilder;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {

    private Gallery2 albums;
    private final LayoutInflater inflater;
    private final ThemeStyler theme;
    private OrganisationLevel feature;
    private Context context;

    public AlbumAdapter(Context context, Gallery2 documents, OrganisationLevel feature) {

        this.albums = documents;
        this.feature = feature;
        inflater = LayoutInflater.from(context);
        this.context = context;
        theme = new ThemeStyler(context, feature);
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AlbumViewHolder(inflater.inflate(R.layout.album_thumbnail, parent, false));
    }

    @Override
    public void onBindViewHolder(AlbumViewHolder holder, int position) {
        // The holder keeps the item bound to it at this moment, so a later click sends whatever
        // row the recycled holder shows now, not the one it was created for.
        holder.album = albums.getGalleryItems().get(position);


        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        // fit() defers the load until the ImageView has a measured size, and centerCrop() then
        // fills that size, cropping any overflow instead of letting the image box.
        Picasso.get().load(holder.album.getImageUrl())
                .fit()
                .centerCrop()
                .into(holder.thumbnail);

        holder.applyStyle();

    }



    @Override
    public int getItemCount() {
        return albums.getGalleryItems().size();
    }

    public class AlbumViewHolder extends BaseViewHolder implements View.OnClickListener {
        public MediaItem album;
        public View itemView;
        public ImageView thumbnail;
        private final RelativeLayout titleCard;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            thumbnail = (ImageView) this.itemView.findViewById(R.id.image);
            titleCard = (RelativeLayout) this.itemView.findViewById(R.id.title_card);
            // The holder is its own click listener, so a tap anywhere on the row view reaches
            // onClick with the holder's current album.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            Intent intent = new Intent(context, ImagesPagerModalActivity.class);

            // The gallery and the item travel under the keys "album" and "gallery_item", the same
            // keys ImagesPagerFragment reads back and parses as JSON. The level travels as a
            // Parcelable under "level".
            new IntentBuilder(intent)
                    .putParcelable("level", feature)
                    .putString("album", albums.toString())
                    .putString("gallery_item", album.toString())
                    .apply();

            context.startActivity(intent);
        }


        public void applyStyle() {

            // Runs on every bind, so a recycled row always takes the current theme's card colour.
            itemView.setBackgroundColor(theme.cardColor());

            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                    new int[] {theme.fallbackColor5(),theme.fallbackColor5()});

        }
    }
}
