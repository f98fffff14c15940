/*
 * Binds the category grid. Each cell shows a category's name and image, and tapping a cell opens
 * the category's companies in a modal activity. Rows come from the base CollectionAdapter's
 * visible items, so filtering done there (for example by setSearchQuery) decides what each
 * position means. Images load through Picasso into a per-holder target, and the previous request
 * is cancelled whenever a holder is rebound.
 */
package io.aida.plato.activities.marketplace;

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

public class CategoryGridAdapter extends CollectionAdapter {
    private final CategoryList categories;
    private OrganisationLevel level;
    private final LayoutInflater inflater;
    private Context context;
    private final ThemeStyler theme;
    /**
     * The organisation record is read once, at construction. Its branding image is the fallback
     * logo for categories with no image URL.
     */
    private final App defaults;

    public CategoryGridAdapter(Context context, CategoryList categories, OrganisationLevel level, EndlessScrollListener listener, View root) {
        super(context, level, categories, listener, root);
        this.categories = categories;
        this.level = level;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.theme = new ThemeStyler(context, level);

        OrganisationService organisationService = new OrganisationService(context, level);
        defaults = organisationService.current();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from createHolder, so this cast holds for each position.
        bindCategory((CategoryViewHolder) holder, position);
    }

    public CategoryViewHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.category_item, parent, false);
        return new CategoryViewHolder(itemView);
    }

    public void bindCategory(final CategoryViewHolder holder, int position) {
        // Indexes the base class's visible items rather than the categories field, so position
        // counts within the list the base class currently exposes.
        Category category = (Category) (getVisibleItems().get(position));

        String categoryName = category.getName();
        holder.name.setText(categoryName);
        // Stored on the holder because the click listener, created once in the constructor, reads
        // whichever category was bound last.
        holder.category = category;

        holder.name.setText(category.getName());

        // A recycled holder may still have a pending load for its previous category; cancelling it
        // stops that image from landing in the reused cell.
        if (holder.logoTarget != null) {
            Picasso.get().cancelRequest(holder.logoTarget);
        }
        // A new target on each bind, so the cancel above always refers to this holder's most
        // recent request.
        holder.logoTarget = new PicassoImageTarget(context, holder.logo, false);
        // An empty image URL falls back to the organisation branding image, so every cell still
        // requests a logo.
        if (StringUtils.isNotEmpty(category.getImageUrl())) {
            Picasso.get().load(category.getImageUrl()).into(holder.logoTarget);
        } else {
            Picasso.get().load(defaults.getBranding().getImageUrl()).into(holder.logoTarget);
        }
    }

    public class CategoryViewHolder extends BaseViewHolder {
        public final TextView name;
        private final View card;
        public Category category;
        public final ImageView logo;
        private PicassoImageTarget logoTarget;

        public CategoryViewHolder(final View view) {
            super(view);
            name = view.findViewById(R.id.name);
            card = view.findViewById(R.id.card);
            logo = view.findViewById(R.id.logo_image);

            // Attached once per holder. It opens the companies modal with the level under "level"
            // and the bound category's toString form under "category".
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, CategoryCompaniesModalActivity.class);
                    new IntentBuilder(intent).putParcelable("level", level).putString("category", category.toString()).apply();
                    context.startActivity(intent);
                }
            });

           // Theming is applied once when the holder is created, since the card and name styling
           // don't depend on which category is bound.
           applyTheme();
        }

        public void applyTheme() {
            theme.applyCardAndTexts(card, Arrays.asList(
                    name
            ), new ArrayList<>());
        }
    }
}
