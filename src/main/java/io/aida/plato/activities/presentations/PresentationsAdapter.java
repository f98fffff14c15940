/*
 * Supplies PresentationViewHolder rows to a RecyclerView from the visible items of a
 * CollectionAdapter. The constructor tints the three icons once with the theme's secondary colour
 * and creates a single PresentationLikesService, and all holders share both. A like cached by one
 * row is therefore seen by every other row that binds the same item. Holders are always built with
 * likes and comments enabled.
 */
package io.aida.plato.activities.presentations;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.base.StringResolver;
import io.aida.plato.activities.base.ThemeStyler;
import io.aida.plato.components.feed.CollectionAdapter;
import io.aida.plato.components.feed.EndlessScrollListener;
import io.aida.plato.model.Notification3;
import io.aida.plato.model.NotificationList2;
import io.aida.plato.repository2.PresentationLikesService;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.organization.R;

public class PresentationsAdapter extends CollectionAdapter {

    private final OrganisationLevel level;
    private final String featureId;
    private final LayoutInflater inflater;
    private Context context13;
    private final PresentationLikesService store;
    private final ThemeStyler theme;
    private final Bitmap likeIcon;
    private final Bitmap commentIcon;

    private final Bitmap likedIcon;
    protected StringResolver strings;


    public PresentationsAdapter(Context context,
                                NotificationList2 presentations, EndlessScrollListener
                                        endlessScrollListener, View layout,
                                OrganisationLevel level, String featureId,
                                ThemeStyler theme, final StringResolver strings) {
        super(context, level, presentations, endlessScrollListener, layout);
        this.level = level;
        this.featureId = featureId;
        this.inflater = LayoutInflater.from(context);
        this.context13 = context;
        // One likes store per adapter, shared by every holder it creates.
        this.store = new PresentationLikesService(context, level, featureId);
        this.theme = theme;
        this.strings = strings;
        // Tinting once here means every row reuses the same three bitmaps instead of tinting on
        // each bind.
        this.likeIcon = ImageUtils.tintedBitmap(context, R.drawable.like, theme.secondaryColor());
        this.commentIcon = ImageUtils.tintedBitmap(context, R.drawable.comments, theme.secondaryColor());
        this.likedIcon = ImageUtils.tintedBitmap(context, R.drawable.like_filled, theme.secondaryColor());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored; every row uses the presentation_item layout.
        return createItemHolder(parent, viewType);
    }


    public PresentationViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new PresentationViewHolder(this.inflater
                .inflate(R.layout.presentation_item, parent, false), this.context13, this.level, this.featureId, this.store, this.theme, this.strings, this.likeIcon, this.commentIcon, this.likedIcon, true, true);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((PresentationViewHolder) holder, position);
    }

    public void bindItem(PresentationViewHolder viewHolder, int position) {
        // Indexes the visible items by adapter position; every visible item must be a
        // Notification3 or the cast throws.
        Notification3 presentation = (Notification3) this.getVisibleItems()
                .get(position);
        viewHolder.bind(presentation);
    }
}
