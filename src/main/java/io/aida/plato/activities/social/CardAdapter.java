/*
 * Adapts a TimelinePosts collection to a RecyclerView in which every row inflates the
 * adaptive_card layout and is shown by a FeedItemViewHolder. CollectionAdapter owns the items, the
 * visible subset and the endless-scroll wiring; onCreateViewHolder and onBindViewHolder here only
 * delegate to createCard and bindCard.
 */
package io.aida.plato.activities.social;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.base.ThemeStyler;
import io.aida.plato.components.feed.CollectionAdapter;
import io.aida.plato.components.feed.EndlessScrollListener;
import io.aida.plato.components.feed.FeedItemViewHolder;
import io.aida.plato.model.App;
import io.aida.plato.model.FeedItem;
import io.aida.plato.model.TimelinePosts;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

public class CardAdapter extends CollectionAdapter {

    private final LayoutInflater inflater;

    private final ThemeStyler resources;

    private Context context10;

    private OrganisationLevel level;

    /**
     * The current App from the level's store, read once when the adapter is built.
     */
    private final App cardStyle;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so all rows share one layout and one holder setup.
        return createCard(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCard((FeedItemViewHolder) holder, position);
    }

    public CardAdapter(Context context, OrganisationLevel level,
            TimelinePosts items, EndlessScrollListener scrollListener,
            View container) {
        super(context, level, items, scrollListener, container);
        this.level = level;
        this.inflater = LayoutInflater.from(context);
        this.context10 = context;
        this.resources = new ThemeStyler(context, level);
        cardStyle = level.createStore(context).current();
    }

    public FeedItemViewHolder<FeedItem> createCard(
            ViewGroup parent, int viewType) {
        View view = inflater.inflate(
                R.layout.adaptive_card, parent, false);
        FeedItemViewHolder<FeedItem> holder = new FeedItemViewHolder<FeedItem>(
                view, level, context10, resources, true, false, true, true, true,
                null);
        return holder;
    }

    @SuppressWarnings("unchecked")
    public void bindCard(FeedItemViewHolder holder,
            int position) {

        // position indexes the visible items, not the full collection; the cast requires every
        // visible item to be a FeedItem.
        FeedItem feedItem = (FeedItem) getVisibleItems().get(position);
        // Clearing a recycled holder before binding stops state from the previous row leaking into
        // this one.
        holder.reset();
        holder.bind(position, feedItem);
    }

}
