/*
 * Shows a list of calendar events as cards grouped under sticky date headers, and narrows that
 * list by location and category filters. The working list items2 is what every position refers to:
 * getItemCount filters it, and updateFilters rebuilds it from the inherited items list and asks
 * the RecyclerView to bind again. A card takes one of two forms. In calendar mode it is a compact
 * row. Otherwise, for a Session, it is a full card with a cover, a category, a location and an
 * RSVP or seats-left badge. Card clicks open a modal activity chosen by the event's runtime class.
 * A category tap adds that category to the shared category filter and posts an EventFilterEvent on
 * the EventBus.
 */
package io.aida.plato.activities.event_calendars;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.base.BaseViewHolder;
import io.aida.plato.activities.base.StringResolver;
import io.aida.plato.activities.base.ThemeStyler;
import io.aida.plato.activities.blog.LocationModalActivity;
import io.aida.plato.activities.my_calendar.ConfirmMeetingModalActivity;
import io.aida.plato.activities.navigation.FeatureItemModalActivity;
import io.aida.plato.app.R;
import io.aida.plato.components.aspectviews.CoverImageView;
import io.aida.plato.components.feed.ComparableListAdapter;
import io.aida.plato.model.Category2;
import io.aida.plato.model.CategoryList2;
import io.aida.plato.model.Event;
import io.aida.plato.model.EventList;
import io.aida.plato.model.Location2;
import io.aida.plato.model.LocationList;
import io.aida.plato.model.Rsvp;
import io.aida.plato.model.ScheduledFeature;
import io.aida.plato.model.Session;
import io.aida.plato.model.Session2;
import io.aida.plato.model.SlotRequest;
import io.aida.plato.repository2.CalendarRepository;
import io.aida.plato.repository2.OrganisationService;
import io.aida.plato.util.Action;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.LoginGuard;
import io.aida.plato.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * As a StickyHeaderAdapter, it lets the sticky-header decoration call getHeaderId for each
 * position, so neighbouring positions with the same id share one date header.
 */
public class CalendarAgendaAdapter extends ComparableListAdapter implements ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter {

    private final ThemeStyler styler;
    private final StringResolver labels;
    private final LayoutInflater inflater;
    /**
     * Stays null when featureId is empty; EventViewHolder then leaves the time view visible.
     */
    private EventCalendarSettings calendar;
    private OrganisationLevel level;
    private String featureId;
    private Context context;
    /**
     * Working list that every bind and header lookup indexes by position; getItemCount replaces it
     * with filtered results.
     */
    private EventList items2;
    /**
     * When true, every card uses the compact calendar layout, whatever the event's class.
     */
    private final boolean calendarMode;
    /**
     * Tinted once here and reused by every EventViewHolder's applyStyle.
     */
    private final Bitmap locationIcon;

    /**
     * Both filter lists are replaced by the constructor arguments; the category list object is
     * later added to directly by category taps.
     */
    private LocationList locationFilter = new LocationList();
    private CategoryList2 categoryFilter = new CategoryList2();
    /**
     * Looked up per session, by identity, to decide whether to show the confirmed RSVP label.
     */
    private final CalendarRepository rsvpManager;

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return inflateDateItem(parent);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int childPosition) {
        return inflateEventCard(parent, childPosition);
    }

    /**
     * The cast holds because onCreateViewHolder only ever builds EventViewHolder instances.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindEventCard((EventViewHolder)holder, position);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindDateItem((DateViewHolder)holder, position);
    }

    public CalendarAgendaAdapter(Context context, EventList list, OrganisationLevel level, String featureId, LocationList locationFilter, CategoryList2 categoryFilter, boolean calendarMode) {
        super(list);
        this.calendarMode = calendarMode;
        // items2 starts from list.copy() rather than list itself, and getItemCount reassigns
        // items2 to filtered results.
        this.items2 = list.copy();
        this.level = level;
        this.featureId = featureId;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.styler = new ThemeStyler(context, level);
        this.rsvpManager = new CalendarRepository(context, featureId, level);
        this.labels = new StringResolver(context, level);
        this.locationIcon = ImageUtils.tintedBitmap(context, R.drawable.location_black_filled, styler.textOnCardColor());
        this.locationFilter = locationFilter;
        this.categoryFilter = categoryFilter;
        // Feature settings are loaded only when a feature id is given; they come from the current
        // organisation's feature config for that id.
        if (StringUtils.isNotEmpty(featureId)) {
            this.calendar = new EventCalendarSettings(new OrganisationService(context, level).current().getFeatureById(featureId).getConfig());
        }
    }

    public EventViewHolder inflateEventCard(ViewGroup parent,int viewType) {
        return new EventViewHolder(this.inflater.inflate(R.layout.event_card, parent, false));
    }

    /**
     * Binds the item at this position of the filtered items2. In calendar mode any event gets the
     * compact layout. Otherwise only an event whose class is exactly Session gets the full layout;
     * getClass().equals does not match subclasses.
     */
    public void bindEventCard(final EventViewHolder holder, int position) {
        final Event event = (Event)this.items2.get(position);
        // Stored on the holder because the click listeners set up once in its constructor read the
        // current event at click time.
        holder.event = event;
        // Hidden first because holders are reused; only the session branch with a feature id may
        // show the badge again.
        holder.rsvpBadge.setVisibility(View.GONE);
        if (this.calendarMode) {
            holder.calendarLayout.setVisibility(View.VISIBLE);
            holder.fullLayout.setVisibility(View.GONE);
            // The h:mm a pattern renders, for example, 14:05 as "2:05 PM".
            SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("h:mm a");
            holder.calendarStartTime.setText(String.format("%s",simpleTimeFormat.format(event.getStartDate())));
            // The end time comes from getUpdatedDate. It is hidden when that date is null, so a
            // reused row does not keep an earlier event's end time.
            if (event.getUpdatedDate() != null) {
                holder.calendarEndTime.setVisibility(View.VISIBLE);
                holder.calendarEndTime.setText(String.format("%s",simpleTimeFormat.format(event.getUpdatedDate())));
            } else {
                holder.calendarEndTime.setVisibility(View.GONE);
            }
            // When the end and published dates differ, timeView gets the updated date with month
            // and day (MMM d, h:mm a).
            if (!event.getEndDate().equals(event.getPublishedDate())) {
                SimpleDateFormat simpleEventDateTimeFormat = new SimpleDateFormat("MMM d, h:mm a");
                holder.timeView.setText(String.format("%s",simpleEventDateTimeFormat.format(event.getUpdatedDate())));
            }
            if (event.getLocation() != null) {
                holder.calendarLocation.setText(event.getLocation().getName());
            } else {
                // Cleared explicitly so a reused row does not show the previous event's location.
                holder.calendarLocation.setText("");
            }
            holder.calendarTitle.setText(event.getTitle());
        } else if (event.getClass().equals(Session.class)) {
            final Session session = (Session)event;
            holder.calendarLayout.setVisibility(View.GONE);
            holder.fullLayout.setVisibility(View.VISIBLE);

            String title = session.getTitle();
            holder.titleView.setText(title);
            SimpleDateFormat simpleEventDateFormat = new SimpleDateFormat("MMM d, h:mm a");
            // When the end date equals the published date, the range ends with a time only;
            // otherwise both ends carry month and day. For example, a start of 9:00 AM and an
            // updated time of 10:30 AM give "<month> <day>, 9:00 AM - 10:30 AM".
            if (session.getEndDate().equals(session.getPublishedDate())) {
                SimpleDateFormat simpletimeFormat = new SimpleDateFormat("h:mm a");
                holder.timeView.setText(String.format("%s - %s",simpleEventDateFormat.format(session.getStartDate()), simpletimeFormat.format(session.getUpdatedDate())));
            } else {
                holder.timeView.setText(String.format("%s - %s",simpleEventDateFormat.format(session.getStartDate()), simpleEventDateFormat.format(session.getUpdatedDate())));
            }
            Category2 category = session.getCategory2();
            if (category != null) {
                // The "#" prefix marks the tappable category; the tap handler in EventViewHolder
                // adds it to the filter.
                holder.categoriesView.setText("#" + category.getName());
                holder.categoriesView.setVisibility(View.VISIBLE);
            } else {
                holder.categoriesView.setVisibility(View.GONE);
            }
            // An empty cover loads the bundled placeholder through Picasso instead of calling
            // setCover.
            if (session.getCover().isEmpty()) {
                Picasso.get().load(R.drawable.event_placeholder).into(holder.coverView);
            } else {
                holder.coverView.setCover(session.getCover());
            }
            if (session.getLocation() != null) {
                holder.locationTitle.setText(session.getLocation().getName());
                holder.locationContainer.setVisibility(View.VISIBLE);
            } else {
                holder.locationContainer.setVisibility(View.GONE);
            }
            // The badge logic runs only with a feature id. LoginGuard picks one of two actions.
            // The first shows the confirmed label when a stored RSVP says the user is attending,
            // and falls back to seats left otherwise. The second only shows seats left.
            if (StringUtils.isNotEmpty(this.featureId)) {
                LoginGuard.runOrFallback(context, level, new Action() {
                    @Override
                    public void execute() {
                        // getItem can return null, for example when no RSVP is stored for this
                        // session identity; the null check below handles that.
                        Rsvp rsvp = (Rsvp) CalendarAgendaAdapter.this.rsvpManager.getItem(session.getIdentity());
                        if (rsvp != null && rsvp.isAttending()) {
                            holder.rsvpBadge.setText(CalendarAgendaAdapter.this.labels.getString("event_calendar.labels.rsvp_confirmed"));
                            holder.rsvpBadge.setVisibility(View.VISIBLE);
                        } else {
                            CalendarAgendaAdapter.this.showSeatsLeft(holder, session);
                        }
                    }
                }, new Action() {
                    @Override
                    public void execute() {
                        CalendarAgendaAdapter.this.showSeatsLeft(holder, session);
                    }
                });
            }
        }
    }

    /**
     * A maximum of -1 leaves the badge hidden. Otherwise the remaining count is computed as an int
     * before string concatenation, so a maximum of 50 with 42 RSVPs shows "8 " followed by the
     * seats label.
     */
    private void showSeatsLeft(EventViewHolder holder, Session session) {
        if(session.getMaxRsvps() != -1){
            int totalRsvps = session.getTotalRsvps();
            holder.rsvpBadge.setText(session.getMaxRsvps() - totalRsvps + " " + this.labels.getString("event_calendar.labels.seats"));
            holder.rsvpBadge.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The header id is the date group index of the item, so all items in one date group share a
     * header. For example, positions 0 to 2 with date index 0 share one header, and position 3
     * with date index 1 starts the next.
     */
    @Override
    public long getHeaderId(int position) {
        return this.items2.getDateIndex(position);
    }

    public DateViewHolder inflateDateItem(ViewGroup parent) {
        return new DateViewHolder(this.inflater.inflate(R.layout.event_date_item, parent, false));
    }

    /**
     * Turns the position into its date group index and then into that group's date, and shows it
     * as dd MMM. The today label is shown when that text equals today's dd MMM text, so only day
     * and month are compared.
     */
    public void bindDateItem(DateViewHolder holder, int position) {
        int dateIndex = this.items2.getDateIndex(position);
        Date date = this.items2.getDateAt(dateIndex);
        SimpleDateFormat format = new SimpleDateFormat("dd MMM");
        String formatDate = format.format(date);
        holder.titleView.setText(formatDate);
        if (formatDate.equals(format.format(new Date()))) {
            holder.todayLabel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Filtering happens here, on each call, before RecyclerView binds. Each active filter narrows
     * the current items2 further, and the bind methods then index the narrowed list.
     */
    @Override
    public int getItemCount() {
        if (!this.locationFilter.isEmpty()) {
            this.items2 = this.items2.filterByLocation(this.locationFilter);
        }
        if (!this.categoryFilter.isEmpty()) {
            this.items2 = this.items2.filterByCategory(this.categoryFilter);
        }
        return this.items2.size();
    }

    /**
     * Rebuilds items2 from the inherited full list so that events removed by earlier filters can
     * come back. notifyDataSetChanged then makes RecyclerView call getItemCount again, which
     * applies the new filters.
     */
    public void updateFilters(LocationList locationFilter, CategoryList2 categoryFilter) {
        this.items2 = ((EventList)this.items).copy();
        this.locationFilter = locationFilter;
        this.categoryFilter = categoryFilter;
        this.notifyDataSetChanged();
    }

    /**
     * Header row showing one date. It is styled once when created, and its card background is the
     * card colour at half opacity.
     */
    public class DateViewHolder extends BaseViewHolder {

        public final TextView titleView;
        private final LinearLayout cardLayout;
        private final TextView todayLabel;

        public DateViewHolder(View itemView) {
            super(itemView);
            this.titleView = (TextView)itemView.findViewById(com.facebook.R.id.title);
            this.cardLayout = (LinearLayout)itemView.findViewById(R.id.card_layout);
            this.todayLabel = (TextView)itemView.findViewById(R.id.today);
            applyStyle();
        }

        public void applyStyle() {
            styler.applyCardAndTexts(cardLayout, Arrays.asList(titleView, todayLabel), new ArrayList());
            // Set after applyCardAndTexts so this translucent colour replaces whatever background
            // that call left.
            cardLayout.setBackgroundColor(ImageUtils.withAlpha(styler.cardColor(), 0.5f));
        }
    }

    /**
     * Card that holds both the compact calendar layout and the full layout. Its listeners are
     * attached once and act on whichever event was last bound.
     */
    public class EventViewHolder extends BaseViewHolder {
        public View cardView;
        private final View containerView;
        public final TextView titleView;
        public final TextView timeView;
        public final TextView categoriesView;
        public final ImageView locationBadge;
        public final TextView locationTitle;
        public final View locationContainer;
        public Event event;
        private final TextView rsvpBadge;
        public final CoverImageView coverView;
        public View fullLayout;
        private final View calendarLayout;
        private final TextView calendarStartTime;
        private final TextView calendarEndTime;
        private final TextView calendarTitle;
        private final TextView calendarLocation;
        private final View calendarSeparator;


        public EventViewHolder(View cardView) {
            super(cardView);
            this.cardView = cardView;
            this.containerView = this.cardView.findViewById(R.id.container);
            this.fullLayout = this.cardView.findViewById(R.id.event_full_layout);
            this.calendarLayout = this.cardView.findViewById(R.id.calendar_layout);
            containerView.setBackgroundColor(styler.cardColor());
            this.timeView = (TextView)this.cardView.findViewById(com.facebook.R.id.time);
            this.titleView = (TextView)this.cardView.findViewById(com.facebook.R.id.title);
            this.categoriesView = (TextView)this.cardView.findViewById(R.id.categories);
            this.rsvpBadge = (TextView)this.cardView.findViewById(R.id.rsvp_badge);
            this.locationBadge = (ImageView)this.cardView.findViewById(R.id.location);
            this.locationContainer = this.cardView.findViewById(R.id.location_container);
            this.locationTitle = (TextView)this.cardView.findViewById(R.id.location_title);
            this.coverView = (CoverImageView)this.cardView.findViewById(R.id.cover);
            this.calendarStartTime = (TextView)this.cardView.findViewById(R.id.calendar_start_time);
            this.calendarEndTime = (TextView)this.cardView.findViewById(R.id.calendar_end_time);
            this.calendarTitle = (TextView)this.cardView.findViewById(R.id.calendar_title);
            this.calendarLocation = (TextView)this.cardView.findViewById(R.id.calendar_location);
            this.calendarSeparator = this.cardView.findViewById(R.id.calendar_separator);
            // Hides the time only when feature settings exist and turn time off; with no settings
            // the time stays visible.
            if (calendar != null && !calendar.showTime()) {
                timeView.setVisibility(View.GONE);
            }


            // Chooses the target by exact event class. Session and Session2 open
            // FeatureItemModalActivity for their identity. SlotRequest opens
            // ConfirmMeetingModalActivity with its user and itself passed as strings.
            // ScheduledFeature opens FeatureItemModalActivity with its own feature id and key. Any
            // other class does nothing.
            this.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (event.getClass().equals(Session.class)) {
                        Session session = (Session)event;
                        String featureId = CalendarAgendaAdapter.this.featureId;
                        // Only null falls back to the session's note here, while the constructor
                        // loads settings only for a non-empty id; an empty string is passed
                        // through unchanged.
                        if (featureId == null) {
                            featureId = session.getNote();
                        }
                        Intent intent = new Intent(CalendarAgendaAdapter.this.context, FeatureItemModalActivity.class);
                        new IntentBuilder(intent)
                                .putParcelable("level", level)
                                .putString("item_id", session.getIdentity())
                                .putString("feature_id", featureId).apply();

                        CalendarAgendaAdapter.this.context.startActivity(intent);
                    } else if (event.getClass().equals(Session2.class)) {
                        Session2 session2 = (Session2) event;
                        String featureId = CalendarAgendaAdapter.this.featureId;
                        if (featureId == null) {
                            featureId = session2.getNote();
                        }
                        Intent intent = new Intent(CalendarAgendaAdapter.this.context, FeatureItemModalActivity.class);
                        new IntentBuilder(intent)
                                .putParcelable("level", level)
                                .putString("item_id", session2.getIdentity())
                                .putString("feature_id", featureId).apply();
                        CalendarAgendaAdapter.this.context.startActivity(intent);
                    } else if (event.getClass().equals(SlotRequest.class)) {
                        SlotRequest slot = (SlotRequest)event;

                        Intent intent = new Intent(CalendarAgendaAdapter.this.context, ConfirmMeetingModalActivity.class);
                        // The user and the slot request are passed as their toString forms, and
                        // the receiving activity reads them from the "user" and "slot_request"
                        // extras.
                        new IntentBuilder(intent).putParcelable("level", level)
                                .putString("user", slot.getUser().toString())
                                .putString("slot_request", slot.toString())
                                .apply();

                        CalendarAgendaAdapter.this.context.startActivity(intent);
                    } else if (event.getClass().equals(ScheduledFeature.class)) {
                        ScheduledFeature feature = (ScheduledFeature)event;

                        Intent intent = new Intent(CalendarAgendaAdapter.this.context, FeatureItemModalActivity.class);
                        new IntentBuilder(intent).putParcelable("level", level)
                                .putString("feature_id", feature.getFeatureId())
                                .putString("item_id", feature.getKey())
                                .apply();

                        CalendarAgendaAdapter.this.context.startActivity(intent);
                    }
                }
            });

            // Only a Session location opens LocationModalActivity. A location with neither an
            // address nor coordinates is ignored, because there is nothing to show.
            this.locationContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (event.getClass().equals(Session.class)) {
                        Session session = (Session)event;
                        Location2 location = session.getLocation();
                        if (location == null || (location.hasAddress() == false && location.hasCoordinates() == false)) {
                            return; // Not linked. Silently ignore click
                        }
                        Intent intent = new Intent(CalendarAgendaAdapter.this.context, LocationModalActivity.class);
                        new IntentBuilder(intent)
                                .putParcelable("level", level)
                                .putString("location", location.toString()).apply();

                        CalendarAgendaAdapter.this.context.startActivity(intent);
                    }
                }
            });

            // Adds the session's category to the shared categoryFilter only when it is not already
            // there, so a repeated tap posts nothing. This method does not refilter the list; it
            // only posts an EventFilterEvent with both filter lists.
            this.categoriesView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (event.getClass().equals(Session.class)) {
                        Session session = (Session)event;
                        if (!categoryFilter.contains(session.getCategory2())) {
                            categoryFilter.add(session.getCategory2());
                            de.greenrobot.event.EventBus.getDefault().post(new EventFilterEvent(categoryFilter, locationFilter));
                        }
                    }
                }
            });
            applyStyle();
        }

        /**
         * Called once per holder. The RSVP badge background must be a GradientDrawable for the
         * cast below to work. The preset confirmed text is replaced or hidden on every bind.
         */
        public void applyStyle() {
            styler.applyCardAndTexts(cardView, Arrays.asList(titleView, timeView, locationTitle, calendarStartTime, calendarEndTime, calendarTitle, calendarLocation), new ArrayList());
            locationBadge.setImageBitmap(CalendarAgendaAdapter.this.locationIcon);
            categoriesView.setTextColor(styler.secondaryColor());
            GradientDrawable badgeDrawable = (GradientDrawable)rsvpBadge.getBackground();
            badgeDrawable.setColor(styler.fallbackColor1());
            rsvpBadge.setTextColor(styler.fallbackColor3());
            rsvpBadge.setText(labels.getString("event_calendar.labels.rsvp_confirmed"));
            calendarSeparator.setBackgroundColor(styler.textOnCardColor());
        }
    }
}
