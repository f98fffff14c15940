/*
 * Shows each category of a list as a row in a RecyclerView and lets the user switch each row in or
 * out of a shared selection. The selection list given to the constructor is the same object that
 * row taps change, so the caller sees every change through its own reference or through
 * getSelectedFilters, with no copy made. Binding checks whether a category is in that list to show
 * or hide a check icon. Each holder restyles itself from the organisation-level theme on every
 * bind.
 */
package io.aida.plato.activities.marketplace;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.base.BaseViewHolder;
import io.aida.plato.activities.base.StringResolver;
import io.aida.plato.activities.base.ThemeStyler;
import io.aida.plato.model.Category;
import io.aida.plato.model.CategoryList;
import io.aida.plato.model.Location2;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.util.ImageUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class EventFilterAdapter extends RecyclerView.Adapter<EventFilterAdapter.EventFilterViewHolder> {
    private Context context;
    private final CategoryList filters;
    /**
     * This list is held by reference and changed in place by row taps, so the list the caller
     * passed in is the one that changes. Whether a category counts as selected depends on this
     * list's contains.
     */
    private CategoryList selectedFilters;
    private final LayoutInflater inflater;
    private final ThemeStyler theme;
    private final StringResolver defaults;


    public EventFilterAdapter(Context context, CategoryList filters, OrganisationLevel level, CategoryList selectedFilters) {
        this.context = context;
        this.filters = filters;
        this.selectedFilters = selectedFilters;

        this.inflater = LayoutInflater.from(context);

        theme = new ThemeStyler(context, level);
        defaults = new StringResolver(context, level);
    }

    @Override
    public EventFilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.event_filter_item, parent, false);
        return new EventFilterViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final EventFilterViewHolder holder, int position) {
        // Hidden again on every bind, because a recycled holder keeps whatever visibility it last
        // had; the constructor also hides it once.
        holder.moreText.setVisibility(View.GONE);

        final Category filter = filters.get(position);
        holder.title.setText(filter.getName());
        // Stored on the holder so the click listener, which is set up only once in the
        // constructor, toggles whichever category this row shows after recycling.
        holder.filter = filter;
        holder.filterGroup = null;

        // INVISIBLE rather than GONE keeps the icon's space in the layout, so row content lines up
        // whether or not a row is selected.
        if (selectedFilters.contains(filter)) {
            holder.selectedIcon.setVisibility(View.VISIBLE);
        } else {
            holder.selectedIcon.setVisibility(View.INVISIBLE);
        }

        // Running the theme on each bind also builds a freshly tinted check bitmap and sets it on
        // the icon.
        holder.applyTheme();
    }

    /**
     * Returns the live list the taps have changed, not a snapshot. For example, tapping an
     * unselected row and then a selected one adds the first category to this same list and removes
     * the second.
     */
    public CategoryList getSelectedFilters() {
        return selectedFilters;
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    /**
     * Holds one row's views and the category bound to it. As an inner class, its click listener
     * reaches the adapter's selectedFilters directly.
     */
    public class EventFilterViewHolder extends BaseViewHolder{
        public final TextView title;
        private final TextView moreText;
        public ImageView selectedIcon;
        public Category filter;
        private final View card;
        public Location2 filterGroup;
        private final View separator;

        public EventFilterViewHolder(View viewElement) {
            super(viewElement);
            this.title = (TextView) viewElement.findViewById(com.facebook.R.id.title);
            this.moreText = (TextView) viewElement.findViewById(R.id.more);
            this.card = viewElement.findViewById(R.id.card);
            this.selectedIcon = (ImageView) viewElement.findViewById(R.id.selected);
            this.separator = viewElement.findViewById(R.id.card_separator);

            moreText.setVisibility(View.GONE);

            // Tapping a row toggles the category in the selected set
            viewElement.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // filter is null only before the holder's first bind, and a tap then does
                    // nothing.
                    if (EventFilterViewHolder.this.filter != null) {
                        // The icon is updated here directly, not through a rebind, so the row
                        // changes at once without notifying the adapter.
                        if (selectedFilters.contains(filter)){
                            selectedFilters.remove(filter);
                            selectedIcon.setVisibility(View.INVISIBLE);
                        } else {
                            selectedFilters.add(filter);
                            selectedIcon.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }

        /**
         * Styles the card and title, then styles the more text as both its own card and its text.
         * Tints the check icon and the separator with the theme's text-on-card colour.
         */
        public void applyTheme(){
            theme.applyCardAndTexts(card, Arrays.asList(title), new ArrayList<TextView>());
            theme.applyCardAndTexts(moreText, Arrays.asList(moreText), new ArrayList<TextView>());

            // A new tinted bitmap is built on every call, and this method runs on every bind.
            Bitmap icon = ImageUtils.tintedBitmap(context, R.drawable.modal_ok, theme.textOnCardColor());

            separator.setBackgroundColor(theme.textOnCardColor());
            selectedIcon.setImageBitmap(icon);
        }
    }
}
