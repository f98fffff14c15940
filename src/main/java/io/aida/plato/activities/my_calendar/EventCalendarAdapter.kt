/*
 * Feeds a RecyclerView with calendar items (sessions, appointment slots, slot requests, scheduled
 * features) grouped under sticky date headers. The adapter keeps its own EventList, which answers
 * both the item at a position and, for headers, the date index and date that position falls under.
 * Row holders are themed once when they are created. Binding fills in times, location, a title
 * chosen by the item's concrete class, and dimming for past items. A row click opens a modal
 * activity picked by the same exact-class check, passing the item as a toString() string in intent
 * extras.
 */
package io.aida.plato.activities.my_calendar

import android.content.Context
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter
import io.aida.plato.OrganisationLevel
import io.aida.plato.activities.base.BaseViewHolder
import io.aida.plato.activities.base.StringResolver
import io.aida.plato.activities.base.ThemeStyler
import io.aida.plato.activities.blog.LocationModalActivity
import io.aida.plato.activities.event_calendars.EventCalendarSettings
import io.aida.plato.activities.navigation.FeatureItemModalActivity
import io.aida.plato.components.aspectviews.CoverImageView
import io.aida.plato.components.feed.ComparableListAdapter
import io.aida.plato.model.Event
import io.aida.plato.model.EventList
import io.aida.plato.model.ScheduledFeature
import io.aida.plato.model.Session
import io.aida.plato.model.Session2
import io.aida.plato.model.Slot
import io.aida.plato.model.SlotRequest
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R
import io.aida.plato.repository2.CalendarRepository
import io.aida.plato.repository2.OrganisationService
import io.aida.plato.repository2.UserApiClient
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.StringUtils

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

class EventCalendarAdapter(private val context: Context,
                           events: EventList<Event>,
                           private val level: OrganisationLevel,
                           private val featureId: String?) :
    ComparableListAdapter<Event, RecyclerView.ViewHolder>(events), StickyHeaderAdapter<RecyclerView.ViewHolder> {

    /**
     * These overrides hand off to typed helpers through casts. The casts hold because
     * onCreateViewHolder only ever builds EventViewHolder, whatever the viewType, and
     * onCreateHeaderViewHolder only builds DateHeaderViewHolder.
     */
    override fun onBindViewHolder(x1 : RecyclerView.ViewHolder, i :Int) { bindEventViewHolder(x1 as EventViewHolder, i) }
    /**
     * The header parent is declared nullable by the sticky-header interface; the !! makes a null
     * parent throw here rather than later during inflation.
     */
    override fun onCreateHeaderViewHolder(norm: ViewGroup?) : RecyclerView.ViewHolder = createHeaderViewHolder(norm!!)
    override fun onCreateViewHolder(p0: ViewGroup, p1 :Int) : RecyclerView.ViewHolder = createEventViewHolder(p0!!, p1)
    override fun onBindHeaderViewHolder(x1 : RecyclerView.ViewHolder, i :Int) = bindHeaderViewHolder (x1 as DateHeaderViewHolder, i)

    /**
     * Declared with a null initializer before the init block below, which runs after it in
     * declaration order. If the init block were moved above this line, this initializer would wipe
     * out the settings it loaded.
     */
    private var eventCalendarSettings : EventCalendarSettings? = null
    private val inflater : LayoutInflater = LayoutInflater.from(context)
    /**
     * Shadows the constructor parameter: every lookup in this adapter goes through the result of
     * events.copy(), not the list passed in, including item count, binding and header ids.
     */
    private var events : EventList<*>? = events.copy()
    private val theme = ThemeStyler(context, level)
    private val calendarRepository = CalendarRepository(context, featureId, level)
    private val translator  = StringResolver(context, level)
    /**
     * Tinted once per adapter and the same bitmap is set on every row's location icon.
     */
    private val locationIcon = ImageUtils.tintedBitmap(context, R.drawable.location_black_filled, theme.textOnCardColor())
    init {
        // Settings are only loaded when a featureId is given; otherwise they stay null and each
        // row keeps its time view visible.
        if (StringUtils.isNotEmpty(featureId)) {
            val feature = OrganisationService(context, level).current().getFeatureById(featureId)
            val config = feature.config
            this.eventCalendarSettings = EventCalendarSettings(config)
        }
    }

    private fun createEventViewHolder(parent: ViewGroup, viewType: Int) : EventViewHolder {
        val view = inflater.inflate(R.layout.event_card, parent, false)
        return EventViewHolder(view)
    }

    /**
     * Holders are recycled, so the badge and layout visibilities are set again on every bind
     * rather than relying on their state from creation.
     */
    fun bindEventViewHolder(holder: EventViewHolder, position: Int) {
        val event = events!![position] as Event
        holder.event = event
        holder.rsvpBadge.visibility = TextView.GONE
        holder.calendarLayout.visibility = View.VISIBLE
        holder.eventFullLayout.visibility = View.GONE

        // Uses the device's default locale and time zone; for example a start at 14:05 is shown as
        // "2:05 PM".
        val timeFormat = SimpleDateFormat("h:mm a")
        holder.startTimeView.text = "%s".format(timeFormat.format(event.startDate))

        // updatedDate is treated as the end time here and in the dimming check below; without it
        // the end time view is hidden.
        if (event.updatedDate != null) {
            holder.endTimeView.visibility = View.VISIBLE
            holder.endTimeView.text = "%s".format(timeFormat.format(event.updatedDate))
        } else {
            holder.endTimeView.visibility = View.GONE
        }

        if (event.endDate != event.publishedDate) {
            val timeFormat = SimpleDateFormat("MMM d, h:mm a")
            holder.timeView.text = "%s".format(timeFormat.format(event.updatedDate))
        }

        // The empty-string branch clears any location left over from a previous item bound to this
        // recycled holder.
        val location = event.location
        if (location != null) {
            holder.calendarLocationView.text = location.name
        } else {
            holder.calendarLocationView.text = ""
        }

        // Exact class comparison, so a subclass of Slot would not match and would fall through to
        // the plain title. For a slot, the sent request's person is used first, then the received
        // request's person, and only a slot with neither shows the "your slot" label.
        if (event.javaClass == Slot::class.java) {
            val slot = event as Slot
            val sentRequest = slot.sentRequest
            if (sentRequest != null) {
                val otherPerson =sentRequest.person
                val name = otherPerson.fullName
                holder.calendarTitleView.text = translator.getString("appointment.labels.appointment_with") + " " + name
            } else {
                val receivedRequest = slot.receivedRequest
                if (receivedRequest != null) {
                    val otherPerson =receivedRequest.person
                    val name = otherPerson.fullName
                    holder.calendarTitleView.text = translator.getString("appointment.labels.appointment_with") + " " + name
                }
                else {
                    holder.calendarTitleView.text = translator.getString("appointment.labels.your_slot")
                }
            }
        } else if (event.javaClass == SlotRequest::class.java) {
            // For a slot request the event title is shown as the other party's name after the
            // "appointment with" label.
            val n1 = event.title
            holder.calendarTitleView.text = translator.getString("appointment.labels.appointment_with") + " " + n1
        } else {
            holder.calendarTitleView.text = event.title
        }

        // The safe call yields null when updatedDate is missing, and null is not true, so such
        // items stay fully opaque; only items whose updatedDate is already past are shown at half
        // opacity.
        val alpha = if (event.updatedDate?.before(Date()) == true) 0.5f else 1f
        holder.itemView.alpha = alpha
    }

    // Header id is the index of the date the item belongs to
    override fun getHeaderId(position: Int): Long {
        // Adjacent positions that return the same date index share one header.
        return events!!.getDateIndex(position).toLong()
    }

    fun createHeaderViewHolder(parent: ViewGroup) : DateHeaderViewHolder {
        val view = inflater.inflate(R.layout.event_date_item, parent, false)
        return DateHeaderViewHolder(view)
    }

    fun bindHeaderViewHolder(holder: DateHeaderViewHolder,
                             position: Int) {
        // Two steps: the position is mapped to a date index, and that index to the date itself,
        // e.g. "Monday, 3 Mar".
        val index = events!!.getDateIndex(position)
        val date = events!!.getDateAt(index)
        val format = SimpleDateFormat("EEEE, d MMM")
        val text = format.format(date)
        holder.titleView.text = text
        // Today is detected by comparing formatted strings, so only weekday, day and month take
        // part in the match.
        if (text == format.format(Date())) {
            holder.todayView.visibility = View.VISIBLE
        }
    }

    override fun getItemCount(): Int {
        // Counts the adapter's own copy, the same list that onBindViewHolder and getHeaderId index
        // into.
        return events!!.size
    }


    /**
     * Inner class, so listeners can reach the adapter's context, level, featureId, theme and
     * settings.
     */
    inner class EventViewHolder(view: View) : BaseViewHolder(view) {

        /**
         * Set on every bind and read by the click listeners, which use !!, so a click before the
         * first bind would throw.
         */
        var event : Event? = null
        val container  = view.findViewById<View>(R.id.container)
        val eventFullLayout  = view.findViewById<View>(R.id.event_full_layout)
        val calendarLayout  = view.findViewById<View>(R.id.calendar_layout)
        val timeView  = view.findViewById<TextView>(R.id.time)
        val titleView  = view.findViewById<TextView>(R.id.title)
        val categoriesView  = view.findViewById<TextView>(R.id.categories)
        val rsvpBadge = view.findViewById<TextView>(R.id.rsvp_badge)
        val locationIconView  = view.findViewById<ImageView>(R.id.location)
        val locationContainer = view.findViewById<View>(R.id.location_container)
        val locationTitleView  = view.findViewById<TextView>(R.id.location_title)
        val coverImage  = view.findViewById<CoverImageView>(R.id.cover)

        val startTimeView  = view.findViewById<TextView>(R.id.calendar_start_time)
        val endTimeView  = view.findViewById<TextView>(R.id.calendar_end_time)
        val calendarTitleView  = view.findViewById<TextView>(R.id.calendar_title)
        val calendarLocationView  = view.findViewById<TextView>(R.id.calendar_location)
        val calendarSeparator  = view.findViewById<View>(R.id.calendar_separator)

        init {

            container.setBackgroundColor(theme.cardColor())

            // Checked only once, when the holder is created; binding never touches timeView's
            // visibility.
            eventCalendarSettings?.let{
                if (!it.showTime()) {
                    timeView.visibility = View.GONE
                }
            }

            // Dispatches on the exact runtime class. An item of any class not listed here does
            // nothing when clicked.
            view.setOnClickListener {
                val event = this.event!!

                if (event.javaClass == Session::class.java) {
                    val session = event as Session
                    // The local val shadows the adapter's featureId: the adapter's value wins, and
                    // the session's note is the fallback when the adapter has none.
                    val featureId = featureId ?: session.note
                    val intent = Intent(context, FeatureItemModalActivity::class.java)
                    val builder = IntentBuilder(intent).putParcelable("level", level)
                    builder.putString("item_id", session.identity)
                        .putString("feature_id", featureId)
                        .apply()
                    context.startActivity(intent)
                }
                else if (event.javaClass == Session2::class.java) {
                    val session2 = event as Session2
                    val featureId = featureId ?: session2.note
                    val intent = Intent(context, FeatureItemModalActivity::class.java)
                    val builder = IntentBuilder(intent).putParcelable("level", level)
                    builder.putString("item_id", session2.identity)
                        .putString("feature_id", featureId)
                        .apply()
                    context.startActivity(intent)
                }
                else if (event.javaClass == SlotRequest::class.java) {
                    val slotRequest = event as SlotRequest
                    val intent = Intent(context, ConfirmMeetingModalActivity::class.java)
                    val builder = IntentBuilder(intent).putParcelable("level", level)
                    // Inside this scope function, the bare apply() takes no block, so it resolves
                    // to IntentBuilder's own member, not Kotlin's scope function.
                    builder.apply {
                        // Both objects travel as their toString() output, so the receiving
                        // activity must parse whatever form those methods produce.
                        putString("user", slotRequest.user.toString())
                        putString("slot_request", slotRequest.toString())
                        apply()
                    }
                    context.startActivity(intent)
                } else if (event.javaClass == ScheduledFeature::class.java) {
                    val scheduledFeature = event as ScheduledFeature
                    val intent = Intent(context, FeatureItemModalActivity::class.java)
                    val builder = IntentBuilder(intent).putParcelable("level", level)
                    builder.apply {
                        putString("feature_id", scheduledFeature.featureId)
                        putString("item_id", scheduledFeature.key)
                        apply()
                    }
                    context.startActivity(intent)
                } else if (event.javaClass == Slot::class.java) {
                    val slot = event as Slot
                    val sentRequest = slot.receivedRequest
                    val receivedRequest = slot.sentRequest
                    if (sentRequest != null) {
                        val intent = Intent(context, ConfirmMeetingModalActivity::class.java)
                        val builder = IntentBuilder(intent).putParcelable("level", level)
                        builder.apply {
                            putString("user", sentRequest.user.toString())
                            putString("slot_request", sentRequest.toString())
                            apply()
                        }
                        context.startActivity(intent)
                    }
                    else if (receivedRequest != null) {
                        val intent = Intent(context, ConfirmMeetingModalActivity::class.java)
                        val builder = IntentBuilder(intent).putParcelable("level", level)
                        builder.apply {
                            putString("user", receivedRequest.user.toString())
                            putString("slot_request", receivedRequest.toString())
                            apply()
                        }
                        context.startActivity(intent)
                    }
                    else {
                        // A slot with no request on either side opens the user's own slot view,
                        // passing the current user alongside the slot.
                        val currentUser = UserApiClient(context, level).currentUser
                        val intent = Intent(context, MySlotModalActivity::class.java)
                        val builder = IntentBuilder(intent).putParcelable("level", level)
                        builder.apply {
                            putString("user", currentUser.toString())
                            putString("slot", event.toString())
                            apply()
                        }
                        context.startActivity(intent)
                    }
                }
            }

            // Only Session items react, and only when their location has coordinates or an
            // address; other items and bare locations ignore the tap.
            locationContainer.setOnClickListener {
                val event = this.event!!

                if (event.javaClass == Session::class.java) {
                    val session = event as Session
                    val loc = session.location

                    if (loc != null && (loc.hasCoordinates() || loc.hasAddress())) {
                        val intent = Intent(context, LocationModalActivity::class.java)
                        val builder = IntentBuilder(intent).putParcelable("level", level)
                        builder.apply {
                            putString("location", loc.toString())
                            apply()
                        }
                        context.startActivity(intent)
                    }
                }
            }



            categoriesView.setOnClickListener {
                val event = this.event!!

                if (event.javaClass == Session::class.java) {
                }

            }

            // Runs after the views above are looked up, because it styles them directly.
            applyTheme()
        }
        fun applyTheme() {
            // The text views listed here take the card text colour. The empty list is the second
            // group the theme call accepts, here left with no views.
            theme.applyCardAndTexts(itemView, listOf(titleView, timeView,
                locationTitleView, startTimeView,endTimeView, calendarTitleView, calendarLocationView),
                ArrayList())
            locationIconView.setImageBitmap(locationIcon)
            categoriesView.setTextColor(theme.secondaryColor())
            // The cast requires the badge's layout background to be a GradientDrawable; any other
            // drawable throws a ClassCastException when the holder is created.
            val gradientDrawable = rsvpBadge.background as GradientDrawable
            gradientDrawable.setColor(theme.fallbackColor3())
            rsvpBadge.setTextColor(theme.fallbackColor1())
            rsvpBadge.text = translator.getString("event_calendar.labels.rsvp_confirmed")

            calendarSeparator.setBackgroundColor(theme.textOnCardColor())
        }
    }

    /**
     * Headers are themed once at creation, since nothing in binding touches their colours.
     */
    inner class DateHeaderViewHolder(itemView: View) : BaseViewHolder(itemView) {
        val titleView  = itemView.findViewById<TextView>(R.id.title)
        val cardLayout = itemView.findViewById<LinearLayout>(R.id.card_layout)
        val todayView = itemView.findViewById<TextView>(R.id.today)

        fun applyTheme() {
            theme.applyPrimaryWithTexts(cardLayout, listOf(titleView, todayView), ArrayList())
            // Runs after applyPrimaryWithTexts, so this 90%-opacity primary colour is the
            // background that remains on the card layout.
            cardLayout.setBackgroundColor(ImageUtils.withAlpha(theme.primaryColor(), 0.9f))
        }

        init {
            applyTheme()
        }
    }

}
