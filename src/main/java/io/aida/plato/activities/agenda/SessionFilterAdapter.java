/*
 * Feeds a RecyclerView with a two-section filter list, tracks first and locations after, each
 * under a sticky header, and records which rows the user has ticked. Positions below
 * visibleTrackCount() map to tracks and the rest to locations, so bindFilter, getHeaderId and
 * bindHeader must all split positions the same way. Each section shows at most four rows until its
 * "more" link calls expandTracks or expandLocations. Row taps add or remove the tag or location in
 * the selection lists, which callers read back through getFilterTracks and getFilterLocations.
 */
package io.aida.plato.activities.agenda;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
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
import io.aida.plato.model.Location2;
import io.aida.plato.model.LocationList;
import io.aida.plato.model.SessionData;
import io.aida.plato.model.Tag2;
import io.aida.plato.model.TagList2;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class SessionFilterAdapter extends RecyclerView.Adapter implements ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter {

    private final LayoutInflater inflater;

    private final ThemeStyler translator;
    private final StringResolver headerStrings;
    private final LocationList locations;
    private final TagList2 tracks;
    /**
     * Replaced in the constructor by the caller's lists, so row taps change those same list
     * objects until resetFilters swaps in new ones.
     */
    private TagList2 selectedTracks = new TagList2();
    private LocationList selectedLocations = new LocationList();
    /**
     * While false the section is capped at four rows; only the expand methods set these flags, and
     * nothing sets them back to false.
     */
    private boolean showAllTracks = false;
    private boolean showAllLocations = false;
    private Context context;

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {

        return createHeaderViewHolder(parent);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFilterViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFilter((FilterViewHolder) holder, position);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHeader((HeaderViewHolder) holder, position);
    }

    /**
     * The full track and location lists come from the session data, while the tracks and locations
     * arguments are the filters already selected.
     */
    public SessionFilterAdapter(Context context, SessionData sessions, OrganisationLevel level, String featureId, TagList2 tracks, LocationList locations) {
        this.context = context;
        this.locations = sessions.getLocations();
        this.tracks = sessions.getTracks();
        this.selectedTracks = tracks;
        this.selectedLocations = locations;
        inflater = LayoutInflater.from(context);
        translator = new ThemeStyler(context, level);
        headerStrings = new StringResolver(context, level);
    }

    public TagList2 getFilterTracks(){
        return selectedTracks;
    }

    public LocationList getFilterLocations(){
        return selectedLocations;
    }

    public FilterViewHolder createFilterViewHolder(ViewGroup parent, int viewType) {
        final View view = inflater.inflate(R.layout.session_filter_item, parent, false);
        return new FilterViewHolder(view);
    }

    public void bindFilter(final FilterViewHolder holder, int position) {

        // Read once so the track/location split and the "more" check below use the same cutoff.
        int trackSize = visibleTrackCount();

        // Holders are recycled, so the "more" link is hidden first and shown again only on the
        // last visible row of a collapsed section.
        holder.more.setVisibility(View.GONE);

        if (position < trackSize){

            holder.indicator.setVisibility(View.VISIBLE);

            Tag2 track = tracks.get(position);

            holder.title.setText(track.getTitle());
            // Exactly one of tag and location is set per row; the click listeners check which one
            // is non-null to choose the list to toggle or the section to expand.
            holder.tag = track;
            holder.location = null;

            // Tracks without a colour fall back to the theme's primary colour.
            if (StringUtils.isNotBlank(track.getColor())) {
                ((GradientDrawable) holder.indicator.getBackground()).setColor(translator.parseColor(track.getColor()));
            } else {
                ((GradientDrawable) holder.indicator.getBackground()).setColor(translator.primaryColor());
            }

            if (selectedTracks.contains(track)){
                holder.selected.setVisibility(View.VISIBLE);
            } else {
                holder.selected.setVisibility(View.INVISIBLE);
            }

            // With 6 tracks collapsed, trackSize is 4, so position 3 is the last track row and
            // shows "more" because 4 differs from 6; with 3 tracks, trackSize equals the list size
            // and no link appears.
            if (!showAllTracks && position == trackSize -1 && trackSize != tracks.size()){
                holder.more.setVisibility(View.VISIBLE);
            }


        } else {

            holder.indicator.setVisibility(View.GONE);
            // Location index is offset by the visible track rows: with 4 visible tracks, position
            // 5 shows location 1.
            Location2 location = locations.get(position - visibleTrackCount());
            holder.title.setText(location.getName());
            holder.location = location;
            holder.tag = null;

            if (selectedLocations.contains(location)){
                holder.selected.setVisibility(View.VISIBLE);
            } else {
                holder.selected.setVisibility(View.INVISIBLE);
            }

            int locationCount = visibleLocationCount();
            // With 4 visible tracks and 3 locations, position 6 is the last row but 3 equals the
            // list size, so no "more"; with 7 locations, position 7 shows it.
            if (!showAllLocations && position == trackSize + locationCount -1 && locationCount != locations.size()){
                holder.more.setVisibility(View.VISIBLE);
            }

        }

        holder.bind();
    }

    @Override
    public long getHeaderId(int position) {
        if (position < visibleTrackCount()){
            return 1;
        } else {
            return 2;
        }
    }

    public HeaderViewHolder createHeaderViewHolder(ViewGroup parent) {
        final View view = inflater.inflate(R.layout.text_header_item, parent, false);
        return new HeaderViewHolder(view);
    }

    public void bindHeader(final HeaderViewHolder holder, int position) {
        if (position < visibleTrackCount()){
            holder.title.setText(headerStrings.getString("agenda_filter.labels.tracks"));
        } else {
            holder.title.setText(headerStrings.getString("agenda_filter.labels.locations"));
        }
        holder.bind();
    }

    @Override
    public int getItemCount() {
        // Each section contributes at most four rows until expanded.
        return visibleTrackCount() + visibleLocationCount();
    }

    private int visibleTrackCount() {
        int trackSize = tracks.size();

        if (!showAllTracks && trackSize > 4){
            return 4;
        }
        return trackSize;
    }

    private int visibleLocationCount(){
        int locationSize = locations.size();
        if (!showAllLocations && locationSize > 4){
            return 4;
        }
        return locationSize;
    }

    public void expandTracks(){
        this.showAllTracks = true;
        // Expanding changes the positions of every location row and their header ids, so the whole
        // list is rebound.
        notifyDataSetChanged();
    }

    public void expandLocations(){
        this.showAllLocations = true;
        notifyDataSetChanged();
    }

    public void resetFilters(){
        // New empty lists replace the selection, so later getFilter calls return these rather than
        // the lists given to the constructor.
        this.selectedLocations = new LocationList();
        this.selectedTracks = new TagList2();
        notifyDataSetChanged();
    }

    /**
     * A ViewHolder describes an item view and metadata about its place within the RecyclerView.
     */
    public class FilterViewHolder extends BaseViewHolder {
        public final TextView title;
        public Tag2 tag;
        public Location2 location;
        private final View card;
        public ImageView selected;
        public View indicator;
        private final TextView more;
        private final View cardSeparator;

        public FilterViewHolder(View view) {
            super(view);
            this.title = (TextView) view.findViewById(com.facebook.R.id.title);
            this.card = view.findViewById(R.id.card);
            this.selected = (ImageView) view.findViewById(R.id.selected);
            this.indicator = view.findViewById(R.id.indicator);
            this.more = (TextView) view.findViewById(R.id.more);
            this.cardSeparator = view.findViewById(R.id.card_separator);

            more.setVisibility(View.GONE);

            // Toggles membership and updates the check icon in place without notifying the
            // adapter, so other rows are not rebound.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (tag != null) {
                        if (selectedTracks.contains(tag)) {
                            selectedTracks.remove(tag);
                            selected.setVisibility(View.INVISIBLE);
                        } else {
                            selectedTracks.add(tag);
                            selected.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // A row with no tag is a location row, since bindFilter sets one and
                        // clears the other.
                        if (selectedLocations.contains(location)) {
                            selectedLocations.remove(location);
                            selected.setVisibility(View.INVISIBLE);
                        } else {
                            selectedLocations.add(location);
                            selected.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });

            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only location rows carry a location, so this picks which section the "more"
                    // link expands.
                    if (location != null) {
                        expandLocations();
                    } else {
                        expandTracks();
                    }
                }
            });
        }

        /**
         * Reapplies theme colours and retints the check bitmap on every bind, so recycled holders
         * always carry the current theme.
         */
        public void bind(){
            translator.applyCardAndTexts(card, Arrays.asList(title), new ArrayList<TextView>());
            Bitmap checkBitmap = ImageUtils.tintedBitmap(context, R.drawable.modal_ok, translator.textOnCardColor());
            this.selected.setImageBitmap(checkBitmap);
            translator.applyCardAndTexts(more, Arrays.asList(more), new ArrayList<TextView>());
            this.cardSeparator.setBackgroundColor(translator.textOnCardColor());
        }
    }

    /**
     * A ViewHolder describes an item view and metadata about its place within the RecyclerView.
     */
    public class HeaderViewHolder extends BaseViewHolder {
        public final TextView title;

        public HeaderViewHolder(View view) {
            super(view);
            this.title = (TextView) view.findViewById(com.facebook.R.id.title);
        }

        public void bind() {
            translator.applyPrimaryWithTexts(itemView, Arrays.asList(title), new ArrayList<TextView>());
        }
    }


}
