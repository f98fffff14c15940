/*
 * Displays badges as image-only thumbnails on themed cards. Each bound position loads the tile's
 * image URL into the row, or the bundled sponsors drawable when the URL is empty. Card coloring
 * depends only on the theme, so each holder applies it once when created rather than on every
 * bind.
 */
package io.aida.plato.activities.connects;

import android.content.Context;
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
import io.aida.plato.model.Tile;
import io.aida.plato.model.TileList;
import io.aida.plato.util.StringUtils;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

public class BadgeThumbnailAdapter extends RecyclerView.Adapter<BadgeThumbnailAdapter.BadgeThumbnailViewHolder> {

    private Context context;
    private final TileList badges;
    private OrganisationLevel session;
    private final LayoutInflater inflater;
    private final ThemeStyler styler;

    public BadgeThumbnailAdapter(Context context, TileList badges, OrganisationLevel session) {
        this.context = context;
        this.badges = badges;
        this.session = session;
        inflater = LayoutInflater.from(context);
        styler = new ThemeStyler(context, session);
    }

    @Override
    public BadgeThumbnailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BadgeThumbnailViewHolder holder = new BadgeThumbnailViewHolder(inflater.inflate(R.layout.badge_thumbnail_item, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(BadgeThumbnailViewHolder holder, int position) {
        // The tile is kept on the holder so code that has the holder can tell which badge the row
        // currently shows.
        Tile badge = badges.get(position);
        holder.badge = badge;
        if (StringUtils.isNotEmpty(badge.getImageUrl())) {
            Picasso.get().load(badge.getImageUrl()).into(holder.image);
        } else {
            Picasso.get().load(R.drawable.sponsors).into(holder.image);
        }
    }

    @Override
    public int getItemCount() {
        return badges.size();
    }

    /**
     * Inner class so applyCardStyle can use the adapter's styler.
     */
    public class BadgeThumbnailViewHolder extends BaseViewHolder {
        private final View itemView;
        public final ImageView image;
        public Tile badge;
        private final RelativeLayout card;

        public BadgeThumbnailViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            // The image view is looked up by an id from com.facebook.R, while the card uses the
            // app's own R.
            this.image = (ImageView) this.itemView.findViewById(com.facebook.R.id.image);
            this.card = (RelativeLayout) this.itemView.findViewById(R.id.profile_card);
            // Runs in the constructor, before the holder is ever bound, and is not repeated in
            // onBindViewHolder.
            applyCardStyle();
        }

        public void applyCardStyle() {
            styler.applyCardColor(card);
        }

    }


}
