/*
 * Feeds a sticky-header grid of meeting slots, with one section per date and one cell per slot on
 * that date. The constructor copies the map's dates into a list so that a section index maps to a
 * date, and it collects the slot ids of existing requests. Header binding formats the date and
 * marks today. Item binding shows the start time and dims slots that are booked or already
 * requested. Tapping a cell opens ConfirmMeetingModalActivity with either the slot or its matching
 * request, then finishes the hosting activity.
 */
package io.aida.plato.activities.my_calendar;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.base.StringResolver;
import io.aida.plato.activities.base.ThemeStyler;
import io.aida.plato.model.Slot;
import io.aida.plato.model.SlotData;
import io.aida.plato.model.SlotList;
import io.aida.plato.model.SlotRequest;
import io.aida.plato.model.User;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.util.DateUtils;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.IntentBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

public class MeetingCalendarAdapter extends com.codewaves.stickyheadergrid.StickyHeaderGridAdapter {


    private final LayoutInflater inflater;
    private Activity activity;

    /**
     * Taken from the slot list; each value holds the slots shown in that date's section.
     */
    private TreeMap<Date, SlotList> slotsByDate;

    /**
     * Slot ids taken from the requests, so binding and click handling can test a slot with
     * contains() instead of searching the requests.
     */
    private final List<String> requestedSlotIds;

    /**
     * Copied once from the TreeMap's keys, so sections run in ascending date order and section N
     * is dates.get(N).
     */
    private final List<Date> dates;

    private OrganisationLevel level;

    private final SlotData requests;

    private User user;

    private final ThemeStyler styler;
    protected StringResolver localizer;

    public MeetingCalendarAdapter(Activity activity, OrganisationLevel level, User user, SlotList slots, SlotData requests) {
        this.level = level;
        this.user = user;
        this.slotsByDate = slots.getSlotsByDate();
        this.dates = new ArrayList<>(this.slotsByDate.keySet());
        this.requests = requests;
        this.requestedSlotIds = new ArrayList<>();
        // A repeated slot id only adds a duplicate entry; contains() still gives the same answer.
        for(SlotRequest request: this.requests) {
            this.requestedSlotIds.add(request.getSlotId());
        }
        this.inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.styler = new ThemeStyler(activity, level);
        this.localizer = new StringResolver(activity, level);
    }


    @Override
    public int getSectionCount() {
        return this.dates.size();
    }

    @Override
    public int getSectionItemCount(int section) {
        Date date = this.dates.get(section);
        // The date is a key taken from this same map, so the lookup finds its slot list as long as
        // the map is not changed after construction.
        return this.slotsByDate.get(date).size();
    }

    @Override
    public com.codewaves.stickyheadergrid.StickyHeaderGridAdapter.HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int layout) {
        return new DateHeaderHolder(inflater.inflate(R.layout.event_date_item, parent, false));

    }

    @Override
    public com.codewaves.stickyheadergrid.StickyHeaderGridAdapter.ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int layout) {
        return new SlotHolder(inflater.inflate(R.layout.slot, parent, false));
    }

    @Override
    public void onBindHeaderViewHolder(com.codewaves.stickyheadergrid.StickyHeaderGridAdapter.HeaderViewHolder viewHolder, int section) {
        DateHeaderHolder holder = (DateHeaderHolder) viewHolder;

        Date date = this.dates.get(section);

        String dateString = DateUtils.formatWeekdayLongDate(date);
        // Populate the text
        holder.titleView.setText(dateString);

        // Compares formatted strings, not Date values, so any time on today's calendar day
        // matches; a header date at 09:00 and a current time of 17:30 give the same string and
        // show the today marker.
        String todayDate = DateUtils.formatWeekdayLongDate(new Date());
        if(dateString.equals(todayDate)) {
            // Both branches set visibility because header holders are reused across sections.
            holder.todayView.setVisibility((View.VISIBLE));
        } else {
            holder.todayView.setVisibility((View.GONE));
        }

    }

    @Override
    public void onBindItemViewHolder(com.codewaves.stickyheadergrid.StickyHeaderGridAdapter.ItemViewHolder viewHolder, int section, int position) {
        SlotHolder holder = (SlotHolder) viewHolder;

        Date date = this.dates.get(section);
        // Stored on the holder so that onClick knows which slot this cell currently shows.
        holder.slot = this.slotsByDate.get(date).get(position);

        holder.titleView.setText(DateUtils.formatTime12(holder.slot.getStartDate()));

        // A slot is dimmed if it is booked or if a request already exists for it; both alpha
        // branches are needed because a recycled holder keeps its last alpha.
        if(holder.slot.isBooked() || this.requestedSlotIds.contains(holder.slot.getId())) {
            holder.view.setAlpha(0.5f);
            holder.titleView.setAlpha(0.5f);
        } else {
            holder.view.setAlpha(1.0f);
            holder.titleView.setAlpha(1.0f);
        }

    }

    class DateHeaderHolder extends com.codewaves.stickyheadergrid.StickyHeaderGridAdapter.HeaderViewHolder {

        TextView titleView;
        LinearLayout cardLayout;
        TextView todayView;

        public DateHeaderHolder(View itemView) {
            super(itemView);
            this.titleView = (TextView) this.itemView.findViewById(com.facebook.R.id.title);
            this.cardLayout = (LinearLayout) this.itemView.findViewById(R.id.card_layout);
            this.todayView = (TextView) this.itemView.findViewById(R.id.today);

            applyStyle();
        }

        public void applyStyle() {
            // Title and today label are styled as texts on the primary color, and the card
            // background is then overridden with the primary color at 90% alpha.
            styler.applyPrimaryWithTexts(this.cardLayout, Arrays.asList(this.titleView, this.todayView), new ArrayList<>());
            this.cardLayout.setBackgroundColor(ImageUtils.withAlpha(styler.primaryColor(), 0.9f));
        }
    }

    /**
     * Item cell whose whole view is its own click listener, registered in the constructor.
     */
    public class SlotHolder extends com.codewaves.stickyheadergrid.StickyHeaderGridAdapter.ItemViewHolder implements View.OnClickListener {
        public Slot slot;
        public TextView titleView;
        private final View container;
        public View view;

        public SlotHolder(View itemView) {
            super(itemView);
            this.view = itemView;

            this.titleView = (TextView) this.view.findViewById(com.facebook.R.id.title);
            this.container = this.view.findViewById(R.id.container);
            itemView.setOnClickListener(this);

            applyStyle();
        }


        @Override
        public void onClick(View view) {

            // When the slot is not booked, the confirmation screen opens for a new meeting on it,
            // with level, user and slot passed as strings.
            if(!this.slot.isBooked()) {

                Intent intent = new Intent(activity, ConfirmMeetingModalActivity.class);
                new IntentBuilder(intent)
                        .putParcelable("level", level)
                        .putString("user", user.toString())
                        .putString("slot", this.slot.toString())
                        .apply();
                activity.startActivity(intent);
                // Finishing removes this calendar screen, so leaving the confirmation screen does
                // not return here.
                activity.finish();

            } else if(requestedSlotIds.contains(this.slot.getId())) {

                // When the slot is booked and has a request, the same screen opens with the
                // matching request instead of the slot; a booked slot with no request falls
                // through, and the tap does nothing.
                Intent intent = new Intent(activity, ConfirmMeetingModalActivity.class);
                new IntentBuilder(intent)
                        .putParcelable("level", level)
                        .putString("user", user.toString())
                        .putString("slot_request", requests.findBySlotId(this.slot.getId()).toString())
                        .apply();
                activity.startActivity(intent);
                activity.finish();


            }


        }

        public void applyStyle() {
            styler.applyCardAndTexts(this.container, Arrays.asList(this.titleView), new ArrayList<>());
        }
    }
}
