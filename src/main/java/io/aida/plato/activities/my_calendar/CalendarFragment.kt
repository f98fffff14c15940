/*
 * Shows the user's slots and slot requests for one calendar month in a list with sticky headers.
 * The selected month is held as the first day of that month, and the arrow buttons move it one
 * month at a time. fetchSlots runs behind LoginGuard: it updates the month label and the
 * create-slot button, then queries both repositories, and each successful, changed result replaces
 * its cache and rebuilds the list. updateListView merges both caches and filters them with the
 * same "MMM - y" string the label shows, so the two formats must stay in step.
 */
package io.aida.plato.activities.my_calendar

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import io.aida.plato.activities.base.StarterFragment
import io.aida.plato.resources.AppIds
import io.aida.plato.components.refresh.RefreshCompleteHandler
import io.aida.plato.model.EventList
import io.aida.plato.model.SlotData
import io.aida.plato.model.SlotList
import io.aida.plato.repository2.ResultCallback
import io.aida.plato.repository2.SlotRepository
import io.aida.plato.repository2.SlotRequestRepository
import io.aida.plato.util.Action
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.LoginGuard
import io.aida.plato.util.Toasts
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R
import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter
import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

class CalendarFragment : StarterFragment() {

    private lateinit var slotsService: SlotRepository
    private lateinit var slotRequestsService: SlotRequestRepository
    private lateinit var layoutManager: LinearLayoutManager
    private var itemDecoration: RecyclerView.ItemDecoration? = null
    private lateinit var adapter: EventCalendarAdapter
    /**
     * Uses the Date(year, month, day) constructor, where year counts from 1900 and month starts at
     * 0, so Date().year can be passed straight back in. The value always sits on day 1.
     */
    private var selectedDate  = Date(Date().year, Date().month, 1)
    /**
     * Cached results, compared against each new callback result so an unchanged reply does not
     * trigger a redraw.
     */
    private var slots = SlotList()
    private var slotRequests = SlotData()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Built here because they need the activity and level, and fetchSlots uses them later.
        slotsService = SlotRepository(activity, level)
        slotRequestsService = SlotRequestRepository(activity, level)
    }

    /**
     * Every fetch starts here, and onRefresh also goes through this path.
     */
    override fun onProgressHidden() {
        fetchSlots()
    }

    override fun setupViews() {

    }

    override fun setupData() {
        requireView().findViewById<ImageView>(AppIds.ViewIds.prev_month).setOnClickListener {
            // January wraps to December of the year before. For example, year 124 with month 0
            // (Jan 2024) becomes Date(123, 11, 1), which is 1 Dec 2023.
            selectedDate = if (selectedDate.month == 0) {
                Date(selectedDate.year - 1, 11, 1)
            } else {
                Date(selectedDate.year, selectedDate.month - 1, 1)
            }
            // The list is redrawn at once from the cached data filtered to the new month, and the
            // fetch callbacks may redraw it again later.
            fetchSlots()
            updateListView()
        }

        requireView().findViewById<ImageView>(AppIds.ViewIds.next_month).setOnClickListener {
            // December wraps to January of the next year.
            selectedDate = if (this.selectedDate.month == 11) {
                Date(selectedDate.year + 1, 0, 1)
            } else {
                Date(selectedDate.year, selectedDate.month + 1, 1)
            }
            fetchSlots()
            updateListView()
        }

        requireView().findViewById<Button>(AppIds.ViewIds.create_slot).setOnClickListener {
            val intent = Intent(context, NewSlotModalActivity::class.java)
            IntentBuilder(intent).putParcelable("level", level).putBoolean("for_me", true).apply()
            activity?.startActivity(intent)
        }
    }

    private fun fetchSlots() {
        LoginGuard.runIfLoggedIn(activity, level, Action {
            val format = SimpleDateFormat("MMM - y")
            requireView().findViewById<TextView>(AppIds.ViewIds.month_text).text = format.format(selectedDate)
            // The create-slot button is visible only when the user has a featured group and the
            // current store settings enable appointments. In every other case it is hidden.
            if (tracker.currentUser.hasFeaturedGroup()) {
                val store = level.createStore(activity)
                if (store.current().settings.isAppointmentsEnabled()) {
                    requireView().findViewById<Button>(AppIds.ViewIds.create_slot).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<Button>(AppIds.ViewIds.create_slot).visibility = View.GONE
                }
            } else {
                requireView().findViewById<Button>(AppIds.ViewIds.create_slot).visibility = View.GONE
            }
            slotsService.getSlots(object : ResultCallback<SlotList>(){
                override fun onResult(success: Boolean, result: SlotList?) {
                    if (success) {
                        // A null result, or one equal to the cache, leaves the list as it is.
                        if (result != null && result != slots) {
                            slots = result
                            updateListView()
                        }
                    } else {
                        Toasts.showToast(activity, "Failed to load slots")
                    }
                }
            })
            // Requests are limited to the selected month, given as GMT epoch seconds.
            slotRequestsService.getSlotRequestsInRange(monthStartSeconds(), monthEndSeconds(), object : ResultCallback<SlotData>(){
                override fun onResult(success: Boolean, result: SlotData?) {
                    if (success) {
                        if (result != null && result != slotRequests) {
                            slotRequests = result
                            updateListView()
                        }
                    } else {
                        Toasts.showToast(activity, "Failed to load slot requests")
                    }
                }
            })
        })
    }

    /**
     * The fields are set before the zone changes to GMT, so the time is computed as midnight GMT.
     * Dividing by 1000 drops the leftover milliseconds. For March 2024 the result is 1709251200.
     */
    private fun monthStartSeconds(): Long {
        val calendar = Calendar.getInstance()
        calendar.set(selectedDate.year + 1900, selectedDate.month, 1,0,0,0)
        calendar.timeZone = TimeZone.getTimeZone("GMT")
        return calendar.timeInMillis / 1000
    }

    private fun monthEndSeconds(): Long {
        val calendar = Calendar.getInstance()
        calendar.timeZone = TimeZone.getTimeZone("GMT")
        // Moving to day 1 of the selected month first makes getActualMaximum measure that month
        // and not the current one.
        calendar.set(selectedDate.year + 1900, selectedDate.month, 1,0, 0, 0)
        // For February 2024 the maximum day is 29, so the end is 29 Feb 2024 23:59:59 GMT.
        calendar.set(selectedDate.year + 1900, selectedDate.month, calendar.getActualMaximum(Calendar.DAY_OF_MONTH),23, 59, 59)
        return calendar.timeInMillis / 1000
    }

    /**
     * Rebuilds the list from scratch with a new layout manager, adapter and decoration each time.
     * The old decoration is removed first so sticky headers don't stack up.
     */
    private fun updateListView() {
        layoutManager = LinearLayoutManager(activity)
        if (itemDecoration != null) {
            requireView().findViewById<RecyclerView>(AppIds.ViewIds.list).removeItemDecoration(itemDecoration!!)
        }
        requireView().findViewById<RecyclerView>(AppIds.ViewIds.list).removeAllViews()

        val slotsList = EventList(slots)
        val slotRequestsList = EventList(slotRequests)
        // Slots come first, followed by slot requests, and then filterByMonth keeps only the
        // selected month.
        var eventsList = EventList(slotsList.plus(slotRequestsList))

        // The !! throws if the fragment is no longer attached to an activity.
        adapter =  EventCalendarAdapter(activity!!, eventsList.filterByMonth(SimpleDateFormat("MMM - y").format(selectedDate)), level, null)

        requireView().findViewById<RecyclerView>(AppIds.ViewIds.list).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(AppIds.ViewIds.list).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(AppIds.ViewIds.list).adapter = newAdapter(adapter)

        // The cast throws at runtime if EventCalendarAdapter is not a StickyHeaderAdapter.
        itemDecoration = StickyHeaderDecoration(adapter as StickyHeaderAdapter<*>)
        requireView().findViewById<RecyclerView>(AppIds.ViewIds.list).addItemDecoration(itemDecoration!!)
        adapter.notifyDataSetChanged()
    }

    /**
     * complete() is called right after the fetch is started, not after its callbacks run.
     */
    override fun onRefresh(refreshCompleteHandler: RefreshCompleteHandler) {
        onProgressHidden()
        refreshCompleteHandler.complete()
    }


    override fun bindContent() {
        hideProgress()
    }

    override fun getLayoutId(): Int {
        return R.layout.my_calendar
    }

    /**
     * Only reapplies palette colours and the button label. No data is reloaded here.
     */
    override fun refresh() {
        palette.applyGradient(requireView().findViewById<RelativeLayout>(AppIds.ViewIds.container))
        palette.applySecondaryButtons(listOf(requireView().findViewById<Button>(AppIds.ViewIds.create_slot)))
        palette.applyCardColor(requireView().findViewById<RelativeLayout>(AppIds.ViewIds.month_container))
        requireView().findViewById<TextView>(AppIds.ViewIds.month_text).setTextColor(palette.secondaryColor())

        requireView().findViewById<Button>(AppIds.ViewIds.create_slot).text = strings.getString("new_slot.action")
    }
}
