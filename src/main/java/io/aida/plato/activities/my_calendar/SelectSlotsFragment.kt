/*
 * Shows a month-by-month grid of the slots fetched for the user, with previous and next month
 * arrows, a dial shortcut to the user's assistant and a button that opens NewSlotModalActivity.
 * onCreate builds the user from the "user" argument. onProgressHidden fetches the slot list, then
 * the user's slot requests, and only then calls bindProfile. bindProfile picks the starting month
 * and calls bindSlotGrid, which the arrows also call. bindSlotGrid reads the shared fields
 * allSlots, loadedData and selectedMonth, so the arrows page through whatever was last loaded.
 * refresh only applies palette colours, tinted icons and strings.
 */
package io.aida.plato.activities.my_calendar

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.codewaves.stickyheadergrid.StickyHeaderGridLayoutManager
import com.pnikosis.materialishprogress.ProgressWheel
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView
import io.aida.plato.activities.base.StarterFragment
import io.aida.plato.resources.AppIds.ViewIds
import io.aida.plato.components.refresh.RefreshCompleteHandler
import io.aida.plato.model.SlotData
import io.aida.plato.model.SlotList
import io.aida.plato.model.User
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R
import io.aida.plato.repository2.ResultCallback
import io.aida.plato.repository2.SlotRequestRepository
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.StringUtils
import io.aida.plato.util.Toasts
import io.aida.plato.util.json.JsonParser
import io.aida.plato.util.recycler.RecyclerUtils
import io.aida.plato.util.recycler.SpacingItemDecoration
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class SelectSlotsFragment : StarterFragment() {
    /**
     * Empty until the fetch succeeds, so a grid bound before then shows the no-slots state.
     */
    private var allSlots: SlotList = SlotList()
    /**
     * Keeps its previous value when the slot-request call fails, and it is passed to every adapter
     * bindSlotGrid builds.
     */
    private var loadedData: SlotData = SlotData()
    private lateinit var user: User
    private lateinit var slotRequestsService: SlotRequestRepository
    /**
     * Date().year counts years since 1900, which is what this constructor expects, so the value is
     * midnight on the first day of the current month; bindProfile replaces it once data arrives.
     */
    private var selectedMonth: Date = Date(Date().year, Date().month, 1)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws if the fragment was created without arguments; "user" must hold text that
        // JsonParser can parse for User.
        val args = arguments!!
        user = User(JsonParser.parse(args.getString("user")))
        slotRequestsService = SlotRequestRepository(activity!!, level)
    }

    override fun setupViews() {
        RecyclerUtils.configure(requireView().findViewById(ViewIds.list))
    }

    override fun setupData() {
        requireView().findViewById<ImageView>(ViewIds.prev_date).setOnClickListener {
            // Steps by calendar month, so January moves back to December of the previous year.
            // selectedMonth may be a mid-month day set by bindProfile, and Calendar clamps it,
            // e.g. the 31st of March minus one month lands on the last day of February.
            val calendar = CalendarDay.from(selectedMonth).calendar
            calendar.add(Calendar.MONTH, -1)
            selectedMonth = CalendarDay.from(calendar).date
            bindSlotGrid()
        }
        requireView().findViewById<ImageView>(ViewIds.next_date).setOnClickListener {
            val calendar = CalendarDay.from(selectedMonth).calendar
            calendar.add(Calendar.MONTH, 1)
            selectedMonth = CalendarDay.from(calendar).date
            bindSlotGrid()
        }
        requireView().findViewById<LinearLayout>(ViewIds.assistant_phone_container).setOnClickListener {
            // Does nothing when there is no assistant phone, though bindSlotGrid already hides
            // this container in that case.
            if (StringUtils.isNotEmpty(user.assistantPhone)) {
                val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + user.assistantPhone))
                activity?.startActivity(intent)
            }
        }
        requireView().findViewById<Button>(ViewIds.request).setOnClickListener {
            val intent = Intent(requireContext(), NewSlotModalActivity::class.java)
            // The modal receives the same level and the user in its toString form, the form
            // onCreate reads back from arguments.
            IntentBuilder(intent).putParcelable("level", level)
                    .putString("user", user.toString())
                    .apply()
            activity?.startActivity(intent)
        }
    }

    override fun refresh() {
        palette.applyGradient(requireView())
        palette.applyPrimaryWithTexts(requireView().findViewById<LinearLayout>(ViewIds.profile_card),
                listOf(requireView().findViewById<TextView>(ViewIds.profile_name)), ArrayList())
        palette.applyCardAndTexts(requireView().findViewById<LinearLayout>(ViewIds.loading_container),
                listOf(requireView().findViewById<TextView>(ViewIds.loading_text)), ArrayList())
        palette.applyCardAndTexts(requireView().findViewById<LinearLayout>(ViewIds.bottom_bar),
                listOf(requireView().findViewById<TextView>(ViewIds.emergency_text)), ArrayList())
        palette.applyCardColor(requireView().findViewById<RelativeLayout>(ViewIds.date_container))
        palette.applySecondaryButtons(listOf(requireView().findViewById<Button>(ViewIds.request)))
        requireView().findViewById<TextView>(ViewIds.date_text).setTextColor(palette.secondaryColor())
        palette.applyOnBgTexts(listOf(requireView().findViewById<TextView>(ViewIds.no_slots_available)), ArrayList())
        requireView().findViewById<TextView>(ViewIds.no_slots_available).text = strings["appointment.message.no_free_slots"]
        requireView().findViewById<ImageView>(ViewIds.prev_date).setImageBitmap(ImageUtils.tintedBitmap(requireActivity(), R.drawable.previous_black, palette.textOnCardColor()))
        requireView().findViewById<ImageView>(ViewIds.next_date).setImageBitmap(ImageUtils.tintedBitmap(requireActivity(), R.drawable.next_black, palette.textOnCardColor()))
        requireView().findViewById<ImageView>(ViewIds.emergency_phone).setImageBitmap(ImageUtils.tintedBitmap(requireActivity(), R.drawable.phone_black_filled, palette.secondaryColor()))
        requireView().findViewById<ProgressWheel>(ViewIds.progress_wheel).barColor = palette.textOnCardColor()
        requireView().findViewById<TextView>(ViewIds.emergency_text).text = strings["appointment.labels.emergency"]
    }

    override fun onProgressHidden() {
        // The overlay stays up until the first callback returns, whether it succeeds or fails.
        requireView().findViewById<RelativeLayout>(ViewIds.loading_overlay).visibility = View.VISIBLE
        requireView().findViewById<ProgressWheel>(ViewIds.progress_wheel).spin()
        tracker.fetchSlots(user, object : ResultCallback<SlotList>() {
            override fun onResult(success: Boolean, data: SlotList?) {
                // The callback can arrive after the view is destroyed, and requireView would then
                // throw.
                if (this@SelectSlotsFragment.view == null) return
                requireView().findViewById<RelativeLayout>(ViewIds.loading_overlay).visibility = View.GONE
                if (success) {
                // Assumes a successful result always carries data; a null here would throw.
                allSlots = data!!
                // bindProfile waits for this second call, because the adapter needs loadedData as
                // well as allSlots.
                slotRequestsService.getUserSlotRequests(user.id, object : ResultCallback<SlotData>() {
                    override fun onResult(success: Boolean, data: SlotData?) {
                            // loadedData is stored before the view check, so a result that arrives
                            // after the view is gone is still kept for the next bind.
                            if (success) loadedData = data!!
                            if (this@SelectSlotsFragment.view == null) return
                            // Runs whether or not the request call succeeded, leaving loadedData
                            // at its previous value on failure.
                            bindProfile()
                        }
                    })
                } else {
                    // On failure the grid is not rebound, so the previous month and slots stay on
                    // screen.
                    Toasts.showToast(requireActivity(), strings["appointment.message.loading_slots_error"])
                }
            }
        })
    }

    override fun onRefresh(refreshCompleteHandler: RefreshCompleteHandler) {
        onProgressHidden()
        // Reports completion as soon as the fetch starts, not when its results arrive.
        refreshCompleteHandler.complete()
    }

    private fun bindProfile() {
        if (StringUtils.isNotEmpty(user.photoUrl)) {
            Picasso.get().load(user.photoUrl).into(requireView().findViewById<CircleImageView>(ViewIds.profile_image))
        } else {
            Picasso.get().load(R.drawable.profile_default).into(requireView().findViewById<CircleImageView>(ViewIds.profile_image))
        }
        requireView().findViewById<TextView>(ViewIds.profile_name).text = user.fullName

        val availableDays = allSlots.availableDays()

        // The first entry of availableDays sets the month, so the grid opens on the month of that
        // day rather than the current month; with no available days it falls back to now.
        selectedMonth = if (availableDays.isNotEmpty()) {
            availableDays[0]
        } else {
            Date()
        }

        bindSlotGrid()

    }

    /**
     * Rebuilds the grid from scratch for selectedMonth and sets which of the no-slots card,
     * assistant phone and bottom bar are visible.
     */
    private fun bindSlotGrid() {
        // Month abbreviation, a dash, then the year, in the default locale.
        val simpleDate = SimpleDateFormat("MMM - y")
        val slotsForMonth = allSlots.slotsForMonth(selectedMonth)

        requireView().findViewById<TextView>(ViewIds.date_text).text = simpleDate.format(selectedMonth)

        // No available slots
        if (slotsForMonth.isEmpty()) {
            requireView().findViewById<RelativeLayout>(ViewIds.no_slots_available_card).visibility = View.VISIBLE

            // With no slots the bottom bar always shows, and the assistant phone shows only if the
            // user has one.
            if (StringUtils.isNotEmpty(user.assistantPhone)) {
                requireView().findViewById<LinearLayout>(ViewIds.assistant_phone_container).visibility = View.VISIBLE
            } else {
                requireView().findViewById<LinearLayout>(ViewIds.assistant_phone_container).visibility = View.GONE
            }

            requireView().findViewById<LinearLayout>(ViewIds.bottom_bar).visibility = View.VISIBLE
        } else {
            requireView().findViewById<RelativeLayout>(ViewIds.no_slots_available_card).visibility = View.GONE
            // available slots
            if (slotsForMonth.hasBookableSlots()) {
                if (StringUtils.isNotEmpty(user.assistantPhone)) {
                    requireView().findViewById<LinearLayout>(ViewIds.assistant_phone_container).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<LinearLayout>(ViewIds.assistant_phone_container).visibility = View.GONE
                }
                requireView().findViewById<LinearLayout>(ViewIds.bottom_bar).visibility = View.VISIBLE
            } else {
                requireView().findViewById<LinearLayout>(ViewIds.bottom_bar).visibility = View.GONE
            }
        }

        // A fresh adapter each time, built from this month's slots and the user's slot requests.
        val slotAdapter =  MeetingCalendarAdapter(requireActivity(), level, user, slotsForMonth, loadedData)
        // Three columns per row, with sticky section headers.
        val layoutManager = StickyHeaderGridLayoutManager(3)
        requireView().findViewById<RecyclerView>(ViewIds.list).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(ViewIds.list).setHasFixedSize(false)
        requireView().findViewById<RecyclerView>(ViewIds.list).adapter = slotAdapter
        RecyclerUtils.configure(requireView().findViewById(ViewIds.list))
        requireView().findViewById<RecyclerView>(ViewIds.list).removeAllViews()
        requireView().findViewById<RecyclerView>(ViewIds.list).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(ViewIds.list).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(ViewIds.list).adapter = slotAdapter
        // Spacing of 2 dp, converted to pixels for the current screen density.
        val spacingInPixels: Int = ImageUtils.dpToPx(requireContext(), 2)
        requireView().findViewById<RecyclerView>(ViewIds.list).addItemDecoration(SpacingItemDecoration(spacingInPixels))
        slotAdapter.notifyDataSetChanged()
    }

    override fun bindContent() {
        // Binds with whatever data is currently loaded and then hides the progress indicator.
        bindProfile()
        hideProgress()
    }

    override fun getLayoutId(): Int
        = R.layout.select_slots

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
