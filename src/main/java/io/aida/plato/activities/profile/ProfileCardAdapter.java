/*
 * Feeds post cards into a RecyclerView and coordinates video playback among them. Every view
 * holder is inflated from the adaptive card layout. Binding puts the visible item at that position
 * into the holder and records the holder both by position and in a list of distinct holders. When
 * the visible range changes, all recorded holders stop video, and then the visible positions are
 * tried in order until one card's playVideo returns true.
 */
package io.aida.plato.activities.profile;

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
import io.aida.plato.model.App;
import io.aida.plato.model.FeedItem;
import io.aida.plato.model.FeedItemList;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProfileCardAdapter extends CollectionAdapter {

  private final LayoutInflater inflater;
  private final ThemeStyler cardHelper;
  private final App dataHelper;

  /**
   * Maps each position to the holder that was last bound to it, and the visible-range handler
   * reads it.
   */
  private final HashMap<Integer, FeedItemViewHolder<FeedItem>> cardsByPosition = new HashMap<>();
  /**
   * Every holder bound so far, each once, so all of them can be told to stop video.
   */
  private final List<FeedItemViewHolder<FeedItem>> cards = new ArrayList<>();
  private Context context;
  private OrganisationLevel parentActivity;
  private final BottomSheetLayout bottomSheet;

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
    RecyclerView.ViewHolder holder = createCard(viewGroup, i);
    return holder;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
    bindCard((FeedItemViewHolder) viewHolder, i);
  }

  public ProfileCardAdapter(Context context, OrganisationLevel level, FeedItemList feedItemList, EndlessScrollListener endlessScrollListener, View contentView, BottomSheetLayout bottomSheet) {
    super(context, level, feedItemList, endlessScrollListener, contentView);
    this.parentActivity = level;
    this.bottomSheet = bottomSheet;
    inflater = LayoutInflater.from(context);
    this.context = context;
    this.cardHelper = new ThemeStyler(context, level);
    this.dataHelper = level.createStore(context).current();
  }

  public FeedItemViewHolder<FeedItem> createCard(ViewGroup parent, int viewType) {
    return new FeedItemViewHolder<FeedItem>(inflater.inflate(R.layout.adaptive_card, parent, false), parentActivity, context, cardHelper, true, true, true, true, false, bottomSheet);
  }

  public void bindCard(FeedItemViewHolder holder, int position) {
    FeedItem item = (FeedItem) getVisibleItems().get(position);
    // A holder may be recycled from another position, so it is reset before the new item is bound
    // into it.
    holder.reset();
    holder.bind(position, item);
    cardsByPosition.put(position, holder);
    // A recycled holder is bound again and again, and the contains check keeps it from being
    // listed twice.
    if (!cards.contains(holder)) {
      cards.add(holder);
    }
  }

  @Override
  public void onVisibleRangeChanged(int firstVisibleItem, int lastVisibleItem) {
    // A value of -1 at either end means there is no visible range, and then nothing is stopped or
    // started.
    if (firstVisibleItem != -1 && lastVisibleItem != -1) {
      // Every known holder is stopped first, including ones now off screen, so only the card
      // picked by the loop below is asked to play.
      for (FeedItemViewHolder holder : cards) {
        holder.stopVideo();
      }

      // Start playback in the first visible card that accepts it
      for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {
        if (cardsByPosition.get(i).playVideo()) {
          break;
        }
      }
    }
  }

  /**
   * Only stops video in every recorded holder and leaves the items and bindings as they are. The
   * feed fragment calls this from its pause cleanup.
   */
  public void refreshView() {
    for (FeedItemViewHolder holder : cards) {
      holder.stopVideo();
    }
  }
}
