/*
 * Shows a list of TimelineQuestion cards in a RecyclerView. Each row is inflated from the
 * adaptive_card layout into a FeedItemViewHolder and filled with the item's relative time, its
 * optional title, its location and the author's photo. The constructor fixes the date formatter's
 * locale, the theme styler and the App settings once, from the session it is given. The layout
 * inflater is created on the first holder request and reused after that. The adapter keeps a
 * reference to the list it was given, and both its item count and its binding read from that list.
 */
package io.aida.plato.activities.event_calendars;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;

import io.aida.plato.AppConfig;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.base.ThemeStyler;
import io.aida.plato.components.feed.FeedItemViewHolder;
import io.aida.plato.model.App;
import io.aida.plato.model.TimelineQuestion;
import io.aida.plato.model.TimelineQuestionList;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.util.StringUtils;

public class AdaptiveCardAdapter extends RecyclerView.Adapter {

    private Context context;
    private OrganisationLevel session;
    private org.ocpsoft.prettytime.PrettyTime dateFormatter;
    private LayoutInflater inflater;
    private TimelineQuestionList cards;
    private final ThemeStyler strings;
    private final App cardSettings;

    public AdaptiveCardAdapter(Context context, OrganisationLevel session, TimelineQuestionList cards) {
        this.session = session;
        // PrettyTime turns a time into a phrase relative to the current moment, using the locale
        // that AppConfig picks for this session.
        dateFormatter = new org.ocpsoft.prettytime.PrettyTime().setLocale(AppConfig.INSTANCE.getLocale(context, session));
        this.cards = cards;
        this.context = context;
        this.strings = new ThemeStyler(context, session);
        // This is a snapshot of the store's current App, taken once when the adapter is built and
        // not updated after that.
        this.cardSettings = session.createStore(context).current();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCardHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from createCardHolder.
        bindCard((FeedItemViewHolder) holder, position);
    }

    public FeedItemViewHolder<TimelineQuestion> createCardHolder(ViewGroup parent, int viewType) {
        // The inflater is created on the first call and reused for every later holder.
        if (inflater == null) {
            inflater = LayoutInflater.from(context);
        }

        // attachToRoot is false because the RecyclerView attaches the row view itself.
        return new FeedItemViewHolder<>(inflater.inflate(R.layout.adaptive_card, parent, false),
                session,
                context, strings, false, false, true, true, true, null);
    }

    public void bindCard(FeedItemViewHolder holder, int position) {
        // Holders are recycled, so state left over from the item bound before is cleared first.
        holder.reset();
        TimelineQuestion item = cards.get(position);
        holder.position = position;
        holder.createdTime.setText(dateFormatter.format(item.getTime()));
        // A blank title hides the description so it takes no space. The else branch is needed
        // because a recycled holder may still have the view VISIBLE.
        if (StringUtils.isNotBlank(item.getTitle())) {
            holder.topDescription.setVisibility(View.VISIBLE);
            holder.topDescription.setText(item.getTitle());
        } else {
            holder.topDescription.setVisibility(View.GONE);
        }
        holder.sourceName.setText(item.getLocation());
        holder.item = item;
        session.toJsonUrlForId(item.getUser().getAuthorization());
        String url = item.getUser().getPhotoUrl();
        loadCardImage(holder, position, url);
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    private void loadCardImage(FeedItemViewHolder holder, int position, String url) {
        // With a blank photo URL no image is requested, and sourceImage stays as reset() left it.
        if (StringUtils.isNotBlank(url)) {
            // RGB_565 stores 2 bytes per pixel instead of the 4 bytes of ARGB_8888, and it drops
            // alpha, which halves the memory each avatar uses.
            Picasso.get().load(Uri.parse(url))
                    .config(Bitmap.Config.RGB_565).into(holder.sourceImage);
        }
    }
}
