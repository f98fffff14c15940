/*
 * Binds blog stories to rows of the blog_item layout, each showing the story title in card theme
 * colors. Tapping a row opens BlogModalActivity. Binding takes the story at the given position
 * from the base CollectionAdapter's visible items and stores it on the holder. The click handler
 * then sends that story's JSON and identity, with the level and feature id, as intent extras. The
 * inner holder reads level, featureId, themer and context3 from the enclosing adapter instance.
 */
package io.aida.plato.activities.blog;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.base.BaseViewHolder;
import io.aida.plato.activities.base.ThemeStyler;
import io.aida.plato.components.feed.CollectionAdapter;
import io.aida.plato.components.feed.EndlessScrollListener;
import io.aida.plato.model.Story;
import io.aida.plato.model.StoryList;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.util.IntentBuilder;

import java.util.Arrays;

/**
 * This class is for Adding the contents of the Blog which user sees.
 */
public class BlogsAdapter extends CollectionAdapter {

    private final OrganisationLevel level;
    private final String featureId;
    private final LayoutInflater inflater;
    private final ThemeStyler themer;
    /**
     * Context the holders use to start BlogModalActivity.
     */
    private Context context3;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored; every row is a BlogViewHolder.
        return createBlogViewHolder(parent,viewType);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns BlogViewHolder.
        bindBlogViewHolder((BlogsAdapter.BlogViewHolder) holder, position);
    }


    //context : which activity the adapter operates
    //EndLessScrollListener : initalize feature for scrolling through the Recycler View
    //Organisational Level : which organisation is running
    //featureId : Which feature using the Recycler View
    public BlogsAdapter(Context context, StoryList blogs, EndlessScrollListener scrollListener,View contentView ,OrganisationLevel level,String featureId) {
        super(context,level,blogs,scrollListener,contentView);
        this.level = level;
        this.featureId = featureId;
        this.inflater = LayoutInflater.from(context);
        this.context3 = context;
        this.themer = new ThemeStyler(context,level);
    }
    /**
     * View holder for a single blog item; opens the blog when clicked.
     */
    public class BlogViewHolder extends BaseViewHolder implements View.OnClickListener {
        public View itemView;
        /**
         * Set again on every bind, so onClick always sends the story this recycled row currently
         * shows.
         */
        public Story blog;
        public ImageView image;
        public TextView titleView;

        public BlogViewHolder(View view,ThemeStyler themer) {
            super(view);
            this.itemView = view;
            this.image = (ImageView) itemView.findViewById(com.facebook.R.id.image);
            this.titleView = (TextView) itemView.findViewById(com.facebook.R.id.title);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The blog goes out as its JSON string from toString. BlogModalActivity forwards it to
            // BlogPostFragment under the same "blog" key.
            Intent intent = new Intent(context3,BlogModalActivity.class);
            new IntentBuilder(intent)
                    .putParcelable("level",level)
                    .putString("feature_id",featureId)
                    .putString("blog",this.blog.toString())
                    .putString("blog_identity",this.blog.getIdentity())
                    .apply();
            context3.startActivity(intent);

        }

        public void applyTheme() {
            // Called on each bind, so recycled rows always get the current card text and
            // background colors.
            themer.applyCardTexts(Arrays.asList(titleView));
            itemView.setBackgroundColor(themer.cardColor());
        }

    }

    public BlogsAdapter.BlogViewHolder createBlogViewHolder(ViewGroup parent,int viewType) {
        View view = inflater.inflate(R.layout.blog_item, parent, false);
        BlogsAdapter.BlogViewHolder holder = new BlogsAdapter.BlogViewHolder(view,themer);
        return holder;
    }

    public void bindBlogViewHolder(BlogsAdapter.BlogViewHolder holder, int position) {
        // position indexes the visible items, not the full story list.
        Story blog = (Story) getVisibleItems().get(position);
        holder.blog = blog;
        holder.titleView.setText(blog.getTitle());
        holder.applyTheme();
    }

}
