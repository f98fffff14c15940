/*
 * Adapts a paged list of posts into forum post cards for a RecyclerView. Every holder shares the
 * one inflater, ThemeStyler, level, context and bottom sheet that the adapter is built with. The
 * constructor also reads the feature's config from the level's current store into a PostSettings.
 * Binding a position first resets the recycled card and then fills it with the post at that index
 * of the visible items.
 */
package io.aida.plato.activities.forum;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.flipboard.bottomsheet.BottomSheetLayout;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.base.ThemeStyler;
import io.aida.plato.activities.timeline.PostSettings;
import io.aida.plato.components.feed.CollectionAdapter;
import io.aida.plato.components.feed.EndlessScrollListener;
import io.aida.plato.model.App;
import io.aida.plato.model.Feature;
import io.aida.plato.model.Post;
import io.aida.plato.model.PostList;
import io.aida.plato.app.R;

public class ForumPostAdapter extends CollectionAdapter {

    private final ThemeStyler cardStyler;
    private final LayoutInflater inflater;

    private final PostSettings feedHelper;
    private final App repository;
    private final BottomSheetLayout bottomSheet;
    private OrganisationLevel level;
    private Context context;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // createCard ignores viewType, so every view type gets the same forum_post_card layout.
        return createCard(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only ever creates ForumPostViewHolder
        // instances.
        ForumPostViewHolder card = (ForumPostViewHolder) viewHolder;
        bindCard(card, position);
    }

    public ForumPostAdapter(Context context, OrganisationLevel level,
                            String featureId, PostList postList,
                            EndlessScrollListener scrollListener,
                            View headerView, BottomSheetLayout bottomSheet) {
        super(context, level, postList, scrollListener, headerView);
        this.level = level;
        this.bottomSheet = bottomSheet;
        inflater = LayoutInflater.from(context);

        this.context = context;

        cardStyler = new ThemeStyler(context, level);
        repository = level.createStore(context).current();
        // featureId must name a feature in the current app, because the result is dereferenced
        // directly on the next line.
        Feature mFeature = repository.getFeatureById(featureId);
        this.feedHelper = new PostSettings(mFeature.getConfig());
    }

    public ForumPostViewHolder createCard(ViewGroup parent, int viewType) {
        return new ForumPostViewHolder(
                inflater.inflate(R.layout.forum_post_card, parent, false), level, context,
                cardStyler, true, bottomSheet);
    }

    public void bindCard(ForumPostViewHolder card, int position) {
        // position indexes the visible items, and every visible item is assumed to be a Post.
        Post post = (Post) getVisibleItems().get(position);

        // Resetting first hides the image, separator and action bar left from the previous post,
        // so bind only has to show what this post has.
        card.resetCard();
        card.bind(position, post);
    }

}
