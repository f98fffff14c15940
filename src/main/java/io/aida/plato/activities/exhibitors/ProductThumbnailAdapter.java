/*
 * Shows the images of a Gallery2 album as thumbnails and opens ImagesPagerModalActivity when one
 * is tapped. The item count and each bind both read album.getGalleryItems(), so position i always
 * maps to the same gallery item. Each holder listens for its own clicks and sends the whole album
 * together with the tapped item. Unlike the exhibitor list, this is a plain RecyclerView.Adapter
 * with no paging or search.
 */
package io.aida.plato.activities.exhibitors;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.base.BaseViewHolder;
import io.aida.plato.activities.base.ThemeStyler;
import io.aida.plato.activities.galleries.ImagesPagerModalActivity;
import io.aida.plato.components.aspectviews.PicassoImageTarget;
import io.aida.plato.model.Gallery2;
import io.aida.plato.model.MediaItem;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.util.IntentBuilder;

public class ProductThumbnailAdapter extends RecyclerView.Adapter<ProductThumbnailAdapter.ThumbnailViewHolder> {

    /**
     * The album is read again on every count and bind, so changes to its item list show up only
     * after the adapter is notified.
     */
    private Gallery2 album;
    private final LayoutInflater inflater;
    private Context context;
    private final ThemeStyler theme;
    private OrganisationLevel level;

    public ProductThumbnailAdapter(Context context, Gallery2 album, OrganisationLevel level) {
        this.album = album;
        this.level = level;
        inflater = LayoutInflater.from(context);
        this.context = context;
        theme = new ThemeStyler(context,level);

    }

    @Override
    public ThumbnailViewHolder onCreateViewHolder(ViewGroup annotatedGroup, int i)   {
        return new ThumbnailViewHolder(inflater.inflate(R.layout.product_thumbnail, annotatedGroup, false));
    }

    @Override
    public void onBindViewHolder(ThumbnailViewHolder annotatedHolder, int i)  {
        // The item is stored on the holder because onClick needs it later to say which image was
        // tapped.
        annotatedHolder.item = album.getGalleryItems().get(i);
        PicassoImageTarget picassoTarget = new PicassoImageTarget(context,annotatedHolder.image, true);
        // The image URL is parsed into a Uri and loaded through a PicassoImageTarget that wraps
        // the thumbnail view.
        Picasso.get().load(Uri.parse(annotatedHolder.item.getImageUrl())).into(picassoTarget);

    }

    @Override
    public int getItemCount() {
        return album.getGalleryItems().size();
    }

    /**
     * The holder is its own click listener, registered once on the item view in the constructor.
     */
    public class ThumbnailViewHolder extends BaseViewHolder implements View.OnClickListener {


        public View itemView;
        public ImageView image;
        private final RelativeLayout titleCard;
        public MediaItem item;

        public ThumbnailViewHolder(View v){
            super(v);

            itemView = v;
            image = (ImageView) itemView.findViewById(com.facebook.R.id.image);
            titleCard = (RelativeLayout) itemView.findViewById(R.id.title_card);


            v.setOnClickListener(this);

            applyTheme();

        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, ImagesPagerModalActivity.class);
            IntentBuilder builder = new IntentBuilder(intent);
            // The level goes in as a parcelable; the album and the tapped item go in as their
            // string forms.
            builder.putParcelable("level",level).putString("album", album.toString()).putString("gallery_item",item.toString()).apply();
            context.startActivity(intent);
        }


        public void applyTheme(){
            // The thumbnail background takes the theme's card colour.
            itemView.setBackgroundColor(theme.cardColor());
            GradientDrawable gradient = new GradientDrawable(
                    GradientDrawable.Orientation.BOTTOM_TOP,
                    new int[] {theme.fallbackColor5(), theme.fallbackColor5()});
        }

    }
}
