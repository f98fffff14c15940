/*
 * Lists forum categories in a RecyclerView and opens a category's posts when a row is tapped.
 * CollectionAdapter handles paging through the endless-scroll listener and the progress view, and
 * supplies the visible items. Each bind fills the row's name and loads its logo with Picasso. When
 * a category has no image URL, the organisation's branding logo is used instead. A tap starts
 * ForumPostsModalActivity with the level, the feature id and the category serialised as a string.
 */
package io.aida.plato.activities.forum;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.base.BaseViewHolder;
import io.aida.plato.activities.base.ThemeStyler;
import io.aida.plato.components.aspectviews.PicassoImageTarget;
import io.aida.plato.components.feed.CollectionAdapter;
import io.aida.plato.components.feed.EndlessScrollListener;
import io.aida.plato.model.App;
import io.aida.plato.model.Category;
import io.aida.plato.model.CategoryList;
import io.aida.plato.repository2.OrganisationService;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.StringUtils;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

import java.util.ArrayList;
import java.util.Arrays;

public class CategoryAdapter extends CollectionAdapter {

    private final LayoutInflater inflater;
    private final CategoryList categories;
    private final ThemeStyler styler;
    private OrganisationLevel account;
    private Context context;
    /**
     * Read once in the constructor from OrganisationService.current(). Only its branding logo URL
     * is used, as the fallback image for categories without one.
     */
    private final App settings;
    private final String featureId;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCategoryHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCategory((CategoryViewHolder) holder, position);
    }

    /**
     * The category list, level, scroll listener and progress view all go to CollectionAdapter. The
     * styler and settings are built here once per adapter, not once per row.
     */
    public CategoryAdapter(Context context, CategoryList categories, OrganisationLevel account,
                           EndlessScrollListener endlessScrollListener, View progressView, String featureId) {
        super(context, account, categories, endlessScrollListener, progressView);
        this.categories = categories;
        this.account = account;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.featureId = featureId;
        this.styler = new ThemeStyler(context, account);
        this.settings = new OrganisationService(context, account).current();
    }

    public CategoryViewHolder createCategoryHolder(ViewGroup parent, int viewType) {

        View itemView = inflater.inflate(R.layout.forum_category_item, parent, false);
        CategoryViewHolder holder = new CategoryViewHolder(itemView);
        return holder;
    }

    public void bindCategory(CategoryViewHolder holder, int position) {

        // The position indexes CollectionAdapter's visible items rather than the categories field,
        // so the row matches what the base adapter counts and shows.
        Category category = (Category) getVisibleItems().get(position);

        String name = category.getName();
        holder.nameView.setText(name);

        // The holder keeps the bound category because its click listener is created only once, in
        // the holder's constructor. Reading this field at click time opens the row's current
        // category after recycling.
        holder.category = category;
        holder.nameView.setText(category.getName());

        // A recycled holder may still have a logo request in flight for its previous category.
        // Cancelling it stops that late image from landing on the new row.
        if (holder.logoTarget != null) {
            Picasso.get().cancelRequest(holder.logoTarget);
        }
        // Example: a category with an empty image URL takes the else branch and shows the
        // organisation's branding logo.
        if (StringUtils.isNotEmpty(category.getImageUrl())) {
            holder.logoTarget = new PicassoImageTarget(context, holder.logoView, false);
            Picasso.get().load(category.getImageUrl()).into(holder.logoTarget);
        }
        else {
            holder.logoTarget = new PicassoImageTarget(context, holder.logoView, true);
            Picasso.get().load(settings.getBranding().getLogoUrl()).into(holder.logoTarget);
        }
    }

    /**
     * An inner, non-static class, so that click handling and styling can use the adapter's
     * context, account, featureId and styler.
     */
    public class CategoryViewHolder extends BaseViewHolder {

        public final TextView nameView;
        private final View cardView;
        public final ImageView logoView;
        private PicassoImageTarget logoTarget;
        public Category category;

        public CategoryViewHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.name);
            cardView = itemView.findViewById(R.id.card);
            logoView = (ImageView) itemView.findViewById(R.id.logo_image);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The category goes over as its toString() form. ForumPostsModalActivity
                    // parses that string back with JsonParser and rebuilds the Category from it.
                    Intent intent = new Intent(context, ForumPostsModalActivity.class);
                    new IntentBuilder(intent).putParcelable("level", account)
                            .putString("feature_id", featureId)
                            .putString("category", category.toString())
                            .apply();
                    context.startActivity(intent);
                }
            });

            // Card and text styling is applied once, when the holder is created, and is not
            // repeated on each bind.
            applyCardStyle();
        }

        public void applyCardStyle() {
            styler.applyCardAndTexts(cardView, Arrays.asList(new TextView[]{nameView}), new ArrayList<TextView>());
        }

    }

}
