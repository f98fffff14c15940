/*
 * Shows a two-section list of selectable categories and locations under sticky headers. Each
 * section is capped at four rows until its "more" link is tapped. Positions below the category row
 * count are categories and the rest are locations; getHeaderId returns 1 or 2 so each section gets
 * its own header. Tapping a row toggles it in selectedCategories or selectedLocations. These are
 * the lists passed to the constructor, changed in place, until resetFilters replaces them with new
 * empty lists; the getters return whichever lists are current.
 */
package io.aida.plato.activities.event_calendars;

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
import io.aida.plato.app.R;
import io.aida.plato.model.CategoryList2;
import io.aida.plato.model.LocationList;
import io.aida.plato.model.Location2;
import io.aida.plato.model.Named;
import io.aida.plato.model.SessionList;
import io.aida.plato.util.ImageUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class EventFilterAdapter extends RecyclerView.Adapter implements ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter {

    private final CategoryList2 categories;
    private final LocationList locations;
    private final ThemeStyler styler;
    private final LayoutInflater inflater;
    private CategoryList2 selectedCategories;
    private LocationList selectedLocations = new LocationList();
    /**
     * Both flags start false, which caps each section at four rows. showAllCategoryItems and
     * showAllLocationItems are the only places that change them, and they only set them to true.
     */
    private boolean showAllCategories = false;
    private boolean showAllLocations = false;
    private final StringResolver labels;
    private Context context;

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return this.inflateHeader(parent);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int childPosition) {
        return this.inflateFilterItem(parent, childPosition);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindFilterItem((FilterItemViewHolder)holder, position);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindHeader((HeaderViewHolder)holder, position);
    }

    /**
     * Categories and locations to offer come from the loaded sessions. The selection lists are
     * kept as given, so row taps change the caller's lists directly.
     */
    public EventFilterAdapter(Context context, SessionList items, OrganisationLevel level, String featureId, LocationList selectedLocations, CategoryList2 selectedCategories) {
        this.context = context;
        this.categories = items.getCategories();
        this.selectedCategories = selectedCategories;
        this.locations = items.getLocations();
        this.selectedLocations = selectedLocations;
        this.inflater = LayoutInflater.from(context);
        this.styler = new ThemeStyler(context, level);
        this.labels = new StringResolver(context, level);
    }

    public LocationList getSelectedLocations() {
        return this.selectedLocations;
    }

    public CategoryList2 getSelectedCategories() {
        return this.selectedCategories;
    }

    public FilterItemViewHolder inflateFilterItem(ViewGroup parent, int viewType) {
        return new FilterItemViewHolder(this.inflater.inflate(R.layout.event_filter_item, parent, false));
    }

    /**
     * Turns a position into a category or a location row. With 6 categories and 3 locations, both
     * collapsed, categoryItemCount is 4: positions 0 to 3 are categories and positions 4 to 6 are
     * locations 0 to 2. Position 3 shows "more" because 4 is not 6, and no location row does
     * because 3 equals the location count.
     */
    public void bindFilterItem(FilterItemViewHolder holder, int position) {
        int categoryItemCount = this.categoryItemCount();
        // Hidden first because holders are reused; only the last visible row of a capped section
        // shows it again.
        holder.moreView.setVisibility(View.GONE);
        if (position < categoryItemCount) {
            Named category = this.categories.get(position);
            holder.titleView.setText(category.getName());
            // One of category or location is set and the other cleared, so the click handlers can
            // tell which selection list and which "more" action apply.
            holder.category = category;
            holder.location = null;

            if (selectedCategories.contains(category)) {
                holder.selectedIcon.setVisibility(View.VISIBLE);
            } else {
                holder.selectedIcon.setVisibility(View.INVISIBLE);
            }

            if (!showAllCategories) {
                if (position == categoryItemCount - 1 && categoryItemCount != categories.size()) {
                    holder.moreView.setVisibility(View.VISIBLE); // Show more link
                }
            }
        } else {
            Location2 location = this.locations.get(position - categoryItemCount);
            holder.titleView.setText(location.getName());
            holder.location = location;
            holder.category = null;

            if (selectedLocations.contains(location)) {
                holder.selectedIcon.setVisibility(View.VISIBLE);
            } else {
                holder.selectedIcon.setVisibility(View.INVISIBLE);
            }
            int locationItemCount = this.locationItemCount();
            if (!showAllLocations) {
                // Index of the last visible location row. With 4 category rows and 4 of 7
                // locations shown, that is 4 + 4 - 1 = 7.
                if (position == categoryItemCount + locationItemCount - 1 && locationItemCount != this.locations.size()) {
                    holder.moreView.setVisibility(View.VISIBLE); // Show more link
                }
            }
        }
        holder.applyStyle();
    }

    /**
     * Ids 1 and 2 mark the two sections, so the sticky-header decoration draws a new header where
     * the categories end.
     */
    @Override
    public long getHeaderId(int position) {
        if (position < this.categoryItemCount()) {
            return 1L;
        }
        return 2L;
    }
    public HeaderViewHolder inflateHeader(ViewGroup parent) {
        return new HeaderViewHolder(this.inflater.inflate(R.layout.text_header_item, parent, false));
    }

    /**
     * Uses the same split as bindFilterItem to choose between the categories and locations titles.
     */
    public void bindHeader(HeaderViewHolder holder, int position) {
        if (position < categoryItemCount()) {
            holder.titleView.setText(labels.getString("agenda_filter.labels.categories"));
        } else {
            holder.titleView.setText(labels.getString("agenda_filter.labels.locations"));
        }
        holder.applyStyle();
    }

    @Override
    public int getItemCount() {
        return this.categoryItemCount() + this.locationItemCount();
    }

    /**
     * Returns the full size when expanded, otherwise at most 4; for example, 9 categories give 4
     * and 3 give 3.
     */
    private int categoryItemCount() {
        int size = this.categories.size();
        if (!showAllCategories && size > 4) {
            size = 4;
        }
        return size;
    }

    private int locationItemCount() {
        int size = this.locations.size();
        if (!showAllLocations && size > 4) {
            size = 4;
        }
        return size;
    }

    /**
     * notifyDataSetChanged makes the item count and the placement of the "more" link be worked out
     * again with the larger size.
     */
    public void showAllCategoryItems() {
        showAllCategories = true;
        this.notifyDataSetChanged();
    }
    public void showAllLocationItems() {
        showAllLocations = true;
        this.notifyDataSetChanged();
    }

    /**
     * After this, row taps change the new lists and no longer the lists given to the constructor;
     * the getters return the new ones.
     */
    public void resetFilters() {
        this.selectedLocations = new LocationList();
        this.selectedCategories = new CategoryList2();
        this.notifyDataSetChanged();
    }

    public class FilterItemViewHolder extends BaseViewHolder{
        private final View cardView;
        private final TextView moreView;
        public final TextView titleView;

        public Location2 location;
        public Named category;
        private final View separatorView;
        public ImageView selectedIcon;

        public FilterItemViewHolder(View cardView) {
            super(cardView);
            this.titleView = (TextView)cardView.findViewById(com.facebook.R.id.title);
            this.moreView = (TextView)cardView.findViewById(R.id.more);
            this.cardView = cardView.findViewById(R.id.card);
            this.selectedIcon = (ImageView)cardView.findViewById(R.id.selected);
            this.separatorView = cardView.findViewById(R.id.card_separator);
            moreView.setVisibility(View.GONE);

            // Toggles membership and updates the tick directly, without rebinding the list.
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (category != null) {
                        if (selectedCategories.contains(category)) {
                            selectedCategories.remove(category);
                            selectedIcon.setVisibility(View.INVISIBLE);
                        } else {
                            selectedCategories.add(category);
                            selectedIcon.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (selectedLocations.contains(location)) {
                            selectedLocations.remove(location);
                            selectedIcon.setVisibility(View.INVISIBLE);
                        } else {
                            selectedLocations.add(location);
                            selectedIcon.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });

            // The row's location field shows which section this link belongs to, because binding
            // clears the other field.
            moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (location != null) {
                        EventFilterAdapter.this.showAllLocationItems();
                    } else {
                        EventFilterAdapter.this.showAllCategoryItems();
                    }
                }
            });
        }
        public void applyStyle() {
            styler.applyCardAndTexts(cardView, Arrays.asList(titleView), new ArrayList());
            styler.applyCardAndTexts(moreView, Arrays.asList(moreView), new ArrayList());
            // The tinted tick bitmap is created again on every call, and bindFilterItem calls this
            // on each bind.
            Bitmap checkBitmap = ImageUtils.tintedBitmap(EventFilterAdapter.this.context, R.drawable.modal_ok, styler.textOnCardColor());
            separatorView.setBackgroundColor(styler.textOnCardColor());
            selectedIcon.setImageBitmap(checkBitmap);

        }

    }

    /**
     * Section title row; bindHeader sets its text and styles it each time it is bound.
     */
    public class HeaderViewHolder extends BaseViewHolder{

        public final TextView titleView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            this.titleView = (TextView)itemView.findViewById(com.facebook.R.id.title);
        }

        public void applyStyle() {
            styler.applyPrimaryWithTexts(this.itemView, Arrays.asList(titleView), new ArrayList());
        }
    }
}
