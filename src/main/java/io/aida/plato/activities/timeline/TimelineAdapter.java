/*
 * Lays out timeline feed items as cards and lets at most one card in the visible range play video.
 * Cards are created with comment, like and share visibility taken from the feature's PostSettings.
 * bindCard records each holder under the position it bound and in a list of distinct holders, and
 * onVisibleRangeChanged and refreshView use those records to stop and start videos.
 */
package io.aida.plato.activities.timeline;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.flipboard.bottomsheet.BottomSheetLayout;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.base.ThemeStyler;
import io.aida.plato.components.feed.CollectionAdapter;
import io.aida.plato.components.feed.EndlessScrollListener;
import io.aida.plato.components.feed.FeedItemViewHolder;
import io.aida.plato.model.FeedItem;
import io.aida.plato.model.FeedItemList;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TimelineAdapter extends CollectionAdapter {

    private final LayoutInflater inflater;
    private final ThemeStyler cardHelper;
    private final PostSettings settings;

    /**
     * Maps each bound position to the holder that last bound it. Entries are overwritten but never
     * removed.
     */
    private final HashMap<Integer, FeedItemViewHolder<FeedItem>> cardsByPosition = new HashMap<>();
    /**
     * Each holder appears here once, so stopping video reaches every card, visible or not.
     */
    private final List<FeedItemViewHolder<FeedItem>> cards = new ArrayList<>();
    private Context context;
    private OrganisationLevel level;
    private final BottomSheetLayout bottomSheet;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createCard(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindCard((FeedItemViewHolder) viewHolder, i);
    }

    public TimelineAdapter(Context context, OrganisationLevel level, String featureId, FeedItemList feedItemList, EndlessScrollListener endlessScrollListener, View contentView, BottomSheetLayout bottomSheet) {
        super(context, level, feedItemList, endlessScrollListener, contentView);
        this.level = level;
        this.bottomSheet = bottomSheet;
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.cardHelper = new ThemeStyler(context, level);
        // Settings come from the feature with this id in the level's current store. They are read
        // once, when the adapter is built.
        this.settings = new PostSettings(level.createStore(context).current().getFeatureById(featureId).getConfig());
    }

    public FeedItemViewHolder<FeedItem> createCard(ViewGroup parent, int viewType) {
        return new FeedItemViewHolder<FeedItem>(inflater.inflate(R.layout.adaptive_card, parent, false), level, context, cardHelper, true, true,
                settings.isCommentsShown(), settings.isLikesShown(), settings.isShareShown(), bottomSheet);
    }

    public void bindCard(FeedItemViewHolder holder, int position) {
        FeedItem item = (FeedItem) getVisibleItems().get(position);
        // reset runs before bind because the holder may have shown another item.
        holder.reset();
        holder.bind(position, item);
        cardsByPosition.put(position, holder);
        if (!cards.contains(holder)) {
            cards.add(holder);
        }
    }

    @Override
    public void onVisibleRangeChanged(int firstVisibleItem, int lastVisibleItem) {
        // -1 for either end means no visible item, and nothing is stopped or started.
        if (firstVisibleItem != -1 && lastVisibleItem != -1) {
            for (FeedItemViewHolder holder : cards) {
                holder.stopVideo();
            }

            // Example: visible range 3 to 5, where card 3 has no video and card 4 starts one. The
            // loop stops at 4, so card 5 stays stopped.
            for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {
                if (cardsByPosition.get(i).playVideo()) {
                    break;
                }
            }
        }
    }

    public void refreshView() {
        for (FeedItemViewHolder holder : cards) {
            holder.stopVideo();
        }
    }
}
