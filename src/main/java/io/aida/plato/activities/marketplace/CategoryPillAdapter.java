/*
 * Shows categories as tappable pills, in a compact or a regular layout chosen once at
 * construction. It is a plain RecyclerView adapter over the whole CategoryList, with no
 * visible-items filtering, so positions map straight into the list. Tapping a pill opens that
 * category's companies modal. Each pill's card is coloured with the theme's secondary colour when
 * its holder is created.
 */
package io.aida.plato.activities.marketplace;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.base.BaseViewHolder;
import io.aida.plato.activities.base.ThemeStyler;
import io.aida.plato.model.Category;
import io.aida.plato.model.CategoryList;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

public class CategoryPillAdapter extends RecyclerView.Adapter {
    private final CategoryList categories;
    private OrganisationLevel level;
    private final LayoutInflater inflater;
    private Context context;
    private final ThemeStyler theme;
    /**
     * Picks the layout for every pill; no code here changes it after the constructor sets it.
     */
    private boolean small;

    public CategoryPillAdapter(Context context, CategoryList categories, OrganisationLevel level, boolean small) {
        this.categories = categories;
        this.level = level;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.small = small;
        this.theme = new ThemeStyler(context, level);
    }

    @Override
    public int getItemCount() {
        // Counts the whole list, because this adapter has no search filtering.
        return categories.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCategory((CategoryPillViewHolder) holder, position);
    }

    public CategoryPillViewHolder createHolder(ViewGroup parent, int viewType) {
        // Both branches build the same holder type, so the layouts must both provide the name and
        // card views it looks up.
        if (small) {
            View itemView = inflater.inflate(R.layout.category_pills_item_small, parent, false);
            return new CategoryPillViewHolder(itemView);
        } else {
            View itemView = inflater.inflate(R.layout.category_pills_item, parent, false);
            return new CategoryPillViewHolder(itemView);
        }
    }

    public void bindCategory(final CategoryPillViewHolder holder, int position) {
        // Position maps directly into categories and is valid from 0 to size()-1.
        Category category = (categories.get(position));
        String categoryName = category.getName();
        holder.name.setText(categoryName);
        // Kept on the holder for the click listener, which reads it at tap time.
        holder.category = category;
        holder.name.setText(category.getName());
    }

    public class CategoryPillViewHolder extends BaseViewHolder {
        public final TextView name;
        private final View card;
        public Category category;

        public CategoryPillViewHolder(final View view) {
            super(view);
            name = view.findViewById(R.id.name);
            card = view.findViewById(R.id.card);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, CategoryCompaniesModalActivity.class);
                    // The category is passed as its toString form under "category", next to the
                    // level parcelable under "level".
                    new IntentBuilder(intent).putParcelable("level", level).putString("category", category.toString()).apply();
                    context.startActivity(intent);
                }
            });

           applyTheme();
        }

        public void applyTheme() {
            // The card background must be a GradientDrawable, such as a shape drawable in the
            // layout, or this cast throws ClassCastException. Its fill takes the secondary colour,
            // and the name takes the text colour meant for that colour.
            GradientDrawable drawable = (GradientDrawable) card.getBackground();
            drawable.setColor(theme.secondaryColor());
            name.setTextColor(theme.textOnSecondaryColor());
        }
    }
}
