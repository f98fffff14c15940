/*
 * Renders Quiz cards on top of CollectionAdapter, which is handed the list, the endless scroll
 * listener and the load-more button. Every row inflates adaptive_card into a FeedItemViewHolder,
 * themed by a ThemeStyler built from the context and session. Binding then resets the holder,
 * binds the quiz at that position among the visible items and shows the quiz title in the holder's
 * source name field.
 */
package io.aida.plato.activities.quiz;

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
import io.aida.plato.model.Quiz;
import io.aida.plato.model.QuizList;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

public class AdaptiveCardsAdapter extends CollectionAdapter {

    private final LayoutInflater inflater;
    private final ThemeStyler themer;
    private Context context;
    private OrganisationLevel session;

    public AdaptiveCardsAdapter(Context context, QuizList results, EndlessScrollListener scrollListener, View loadMoreButton, OrganisationLevel session) {
        super(context, session, results, scrollListener, loadMoreButton);
        this.session = session;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.themer = new ThemeStyler(context, session);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCardHolder(parent, viewType);
    }

    public FeedItemViewHolder<Quiz> createCardHolder(ViewGroup parent, int viewType) {
        final View itemView = this.inflater.inflate(R.layout.adaptive_card, parent, false);
        FeedItemViewHolder<Quiz> vh = new FeedItemViewHolder<>(itemView, session, this.context, this.themer, true, true, true, true, true, null);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder returns a FeedItemViewHolder<Quiz> for every
        // viewType.
        bindCard((FeedItemViewHolder<Quiz>) holder, position);
    }

    public void bindCard(FeedItemViewHolder<Quiz> holder, int position) {

        // Position indexes the visible items, which must all be Quiz objects. reset runs before
        // bind so a recycled holder drops what it showed for its previous card.
        final Quiz card = (Quiz) getVisibleItems().get(position);
        holder.reset();
        holder.bind(position, card);
        holder.sourceName.setText(card.getTitle());
    }

}
