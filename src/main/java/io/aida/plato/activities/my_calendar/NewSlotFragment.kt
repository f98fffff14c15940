/*
 * Shows a form for new calendar slots and, when the request button is tapped, either builds a
 * batch of slots for the current user or sends a single slot request for another user. The forMe
 * argument picks both the form fields, through buildFormModel, and the submit path. setupList
 * wraps the fields in a FormFieldAdapter, and the submit methods read the entered values back from
 * formModel by key. createSlots checks the dates, repeats one time window by day or by week, and
 * has buildSlots cut each window into pieces one duration long. The list is rebuilt on each
 * JobPlaceholder event received between onViewCreated and onDestroyView.
 */
package io.aida.plato.activities.my_calendar

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import de.greenrobot.event.EventBus

import io.aida.plato.activities.base.StarterFragment
import io.aida.plato.activities.base.StringResolver
import io.aida.plato.activities.workforce.FormFieldAdapter
import io.aida.plato.activities.workforce.JobItem
import io.aida.plato.activities.workforce.JobList
import io.aida.plato.activities.workforce.JobPlaceholder
import io.aida.plato.model.App
import io.aida.plato.model.NamedEntity
import io.aida.plato.model.NamedEntityList
import io.aida.plato.model.SlotList
import io.aida.plato.model.SlotRequest
import io.aida.plato.model.User
import io.aida.plato.repository2.OrganisationService
import io.aida.plato.repository2.ResultCallback
import io.aida.plato.repository2.SlotRepository
import io.aida.plato.util.DateUtils
import io.aida.plato.util.Toasts
import io.aida.plato.util.json.JsonArrayBuilder
import io.aida.plato.util.json.JsonBuilder
import io.aida.plato.util.json.JsonParser
import io.aida.plato.app.R

import java.util.Date

import kotlinx.android.synthetic.main.new_slot.*

import org.json.JSONObject

class NewSlotFragment : StarterFragment() {
    private lateinit var slotsService: SlotRepository
    private var workforceAdapter: FormFieldAdapter? = null
    /**
     * Passed to the adapter as its section index; nothing in this class changes it from 0.
     */
    private var position: Int = 0
    /**
     * Read from the "for_me" argument and defaults to false; true gives the six-field form and
     * createSlots, false gives the two-field form and requestSlot.
     */
    private var forMe: Boolean = false
    /**
     * Replaced on every setupList call; the submit methods read values from whichever model was
     * last handed to the adapter.
     */
    private var formModel: JobList = JobList()
    /**
     * Parsed from the "user" argument's JSON; requestSlot reads it with !!, so the request path
     * needs this argument.
     */
    private var targetUser: User? = null
    private var settings: App? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // arguments!! throws unless the fragment was created with an arguments bundle.
        val user = arguments!!.getString("user")
        if (user != null) {
            targetUser = User(JsonParser.parse(user))
        }
        forMe = arguments!!.getBoolean("for_me", false)
        settings = OrganisationService(activity, level).current()
        strings = StringResolver(activity, level)
        slotsService = SlotRepository(activity, level)
    }

    override fun getLayoutId(): Int {
        return R.layout.new_slot
    }

    override fun setupViews() {
    }

    override fun setupData() {
        request.setOnClickListener {
            if (forMe) {
                createSlots()
            } else {
                requestSlot()
            }
        }
    }

    private fun createSlots() {
        // 30 days in milliseconds, 2,592,000,000; day30 / 30 * 7 below is one week, 604,800,000.
        val day30 = 30 * 86400000L

        val startTimeSlug = formModel.findValue("start_time")!!
        val startDate = DateUtils.parseIsoDateTime(startTimeSlug)
        // Only an upper bound is checked: a start more than 30 days after now is rejected, but a
        // start in the past passes.
        if (startDate.time > Date().time + day30) {
            Toasts.showToast(activity, "Start date must be within 30 days from now")
            return
        }

        val endTimeSlug: String
        var endTime: Date
        // With repeat_day "Yes" the window runs from the start time to end_time on the same
        // calendar day, because the 24-hour end_time is combined with the start date; a null value
        // counts as not "Yes".
        if (formModel.findValue("repeat_day").equals("Yes")) {
            endTimeSlug = formModel.findValue("end_time")!!
            endTime = DateUtils.withTimeOf(startDate, DateUtils.parseTime24(endTimeSlug))
            if (startDate >= endTime) {
                Toasts.showToast(activity, "End time must be after start time")
                return
            }
        } else {
            // A zero-length window still makes buildSlots emit exactly one slot of the chosen
            // duration.
            endTime = startDate
        }

        val slots = buildSlots(Date(startDate.time), Date(endTime.time))

        if (formModel.findValue("repeat_month").equals("EveryDay") || formModel.findValue("repeat_month").equals("EveryWeek")) {
            val endDateSlug = formModel.findValue("end_date")!!
            val endDate = DateUtils.parseDate(endDateSlug)
            // Formatting to an ISO date and parsing it again drops the time of day, so day is
            // midnight of the start date and can be compared with end_date.
            var day = DateUtils.parseDate(DateUtils.formatIsoDate(startDate))
            if (day >= endDate) {
                Toasts.showToast(activity, "End date must be after start date")
                return
            }
            if (endDate.time > day.time + day30) {
                Toasts.showToast(activity, "End date must be within 30 days of start date")
                return
            }
            if (formModel.findValue("repeat_month").equals("EveryDay")) {
                var index = 1
                // End date is inclusive: for a start on the 1st and an end date of the 4th, the
                // loop runs for the 2nd, 3rd and 4th, adding three shifted copies of the first
                // window.
                while (day < endDate) {
                    day = Date(day.time + 86400000L)
                    val startDateNext = Date(startDate.time + index * 86400000L)
                    val endTimeNext = Date(endTime.time + index * 86400000L)
                    slots.addAll(buildSlots(startDateNext, endTimeNext))
                    index++
                }
            } else if (formModel.findValue("repeat_month").equals("EveryWeek")) {
                var index = 1
                // A copy is added only while a whole week fits up to endDate: a start on the 1st
                // with an end of the 15th adds the 8th and 15th, while an end of the 14th adds
                // only the 8th.
                while (day.time + day30 / 30 * 7 <= endDate.time) {
                    day = Date(day.time + day30 / 30 * 7)
                    val startDateNext = Date(startDate.time + index * (day30 / 30 * 7))
                    val endTimeNext = Date(endTime.time + index * (day30 / 30 * 7))
                    slots.addAll(buildSlots(startDateNext, endTimeNext))
                    index++
                }
            }
        }

        val slotsJson = JsonArrayBuilder()
        for (slot in slots) {
            slotsJson.add(slot)
        }
        // The server gets the slot objects as an array under the "_json" key in one createSlot
        // call.
        val body = JsonBuilder().put("_json", slotsJson.build()).build()
        slotsService.createSlot(body, object : ResultCallback<SlotList>(){
            override fun onResult(status: Boolean, slots: SlotList?) {
                if (status) {
                    // The count shown comes from the SlotList the server returns, not from the
                    // local slots list.
                    Toasts.showAltToast(activity, "Created " + slots!!.size + " Slots")
                    activity?.finish()
                } else {
                    Toasts.showToast(activity, "Error creating slots")
                }
            }
        })
    }

    /**
     * Cuts one window into back-to-back slots of the chosen duration in minutes. For example, 9:00
     * to 10:00 with 15 gives four slots ending at 9:15, 9:30, 9:45 and 10:00, while 9:00 to 10:10
     * gives five slots, the last ending at 10:15.
     */
    private fun buildSlots(day: Date, endTime: Date): ArrayList<JSONObject> {
        val slots = ArrayList<JSONObject>()
        // toInt throws if the duration value is not numeric; forMe offers only "15".
        val timeslice = formModel.findValue("duration")!!.toInt()
        var startM = day
        val endM = endTime
        var startOfSlot = Date(startM.time)

        // Slots are added back to back until one reaches endTime, so the last one may run past it
        while (true) {
            val endOfSlot = Date(startOfSlot.time + timeslice * 60000)
            // "date" is taken from each slot's own start, so it follows the slot's start day.
            slots.add(JsonBuilder()
                    .put("date", DateUtils.formatIsoDate(startM))
                    .put("start_time", DateUtils.formatIsoDateTimeOffset(startM))
                    .put("end_time", DateUtils.formatIsoDateTimeOffset(endOfSlot))
                    .build()
            )
            if (endOfSlot >= endM) {
                return slots
            }

            startM = endOfSlot
            startOfSlot = startM
        }
    }

    /**
     * Sends exactly one slot for targetUser, starting at start_time and lasting the chosen
     * duration in minutes; no date limits are checked on this path.
     */
    private fun requestSlot() {
        val startSlug = formModel.findValue("start_time")!!
        val day = DateUtils.parseIsoDateTime(startSlug)
        val startOfSlot = Date(day.time)
        val endOfSlot = Date(day.time + formModel.findValue("duration")!!.toInt() * 60000)
        val body = JsonBuilder()
                .put("date", DateUtils.formatIsoDate(day))
                .put("start_time", DateUtils.formatIsoDateTimeOffset(startOfSlot))
                .put("end_time", DateUtils.formatIsoDateTimeOffset(endOfSlot))
        slotsService.requestSlot(targetUser!!, body.build(), object : ResultCallback<SlotRequest>(){
            override fun onResult(status: Boolean, slotRequest: SlotRequest?) {
                if (status) {
                    Toasts.showAltToast(activity, "Successfully requested for a new slot")
                    activity?.finish()
                } else {
                    Toasts.showToast(activity, "Error requesting new slot")
                }
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registration follows the view's lifetime, so JobPlaceholder events rebuild the list only
        // while the list exists; the matching unregister is in onDestroyView.
        EventBus.getDefault().register(this)
    }

    /**
     * greenrobot EventBus 2 finds subscriber methods by the name onEvent and the event parameter
     * type, so this method must stay public and keep that name.
     */
    fun onEvent(placeholder: JobPlaceholder) {
        setupList()
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    override fun bindContent() {
        setupList()
        hideProgress()
    }

    /**
     * Each call builds a new formModel from defaults, so values held by the old JobItems are not
     * carried over to the rebuilt list.
     */
    private fun setupList() {
        val layoutManager = LinearLayoutManager(activity)
        formModel = buildFormModel()

        workforceAdapter = FormFieldAdapter(activity, childFragmentManager, formModel, level)
        workforceAdapter!!.setSectionIndex(position)
        list.layoutManager = layoutManager
        list.setHasFixedSize(true)
        list.adapter = newAdapter(workforceAdapter)
    }

    /**
     * The ids in each NamedEntityList are the values createSlots compares, such as "Yes",
     * "EveryDay" and "EveryWeek"; the names are localized labels. The end_time item carries the
     * key repeat_day and value "Yes", and end_date carries repeat_month with "EveryDay" and
     * "EveryWeek", matching the checks made before those values are read. Defaults are the current
     * time, duration "15", repeat_day "No" and repeat_month "Never".
     */
    private fun buildFormModel(): JobList {
        val list: JobList
        if (forMe) {
            val timeslice = NamedEntityList(listOf(
                    NamedEntity(JsonBuilder().put("id", "15").put("name", "15").build())
            ))
            val weeks = NamedEntityList(listOf(
                    NamedEntity(JsonBuilder().put("id", "Yes").put("name", strings.getString("new_slot.labels.yes")).build()),
                    NamedEntity(JsonBuilder().put("id", "No").put("name", strings.getString("new_slot.labels.no")).build())
            ))
            val months = NamedEntityList(listOf(
                    NamedEntity(JsonBuilder().put("id", "Never").put("name", strings.getString("new_slot.labels.never")).build()),
                    NamedEntity(JsonBuilder().put("id", "EveryDay").put("name", strings.getString("new_slot.labels.every_day")).build()),
                    NamedEntity(JsonBuilder().put("id", "EveryWeek").put("name", strings.getString("new_slot.labels.every_week")).build())
            ))
            list = JobList(listOf(
                JobItem("start_time", strings.getString("new_slot.labels.start_time"), JobItem.getTypeOther(), true, 0, NamedEntityList(), -1, -1, DateUtils.formatIsoDateTime(Date()), JobList(), null, null, JSONObject()),
                JobItem("duration", strings.getString("new_slot.labels.duration"), JobItem.getTypeDate(), true, 0, timeslice, -1, -1, "15", JobList(), null, null, JSONObject()),
                JobItem("repeat_day", strings.getString("new_slot.labels.repeat_within_day"), JobItem.getTypeDate(), true, 0, weeks, -1, -1, "No", JobList(), null, null, JSONObject()),
                JobItem("end_time", strings.getString("new_slot.labels.end_time"), JobItem.getTypeSignature(), true, 0, NamedEntityList(), -1, -1, null, JobList(), "repeat_day", listOf("Yes"), JSONObject()),
                JobItem("repeat_month", strings.getString("new_slot.labels.repeats"), JobItem.getTypeDate(), true, 0, months, -1, -1, "Never", JobList(), null, null, JSONObject()),
                JobItem("end_date", strings.getString("new_slot.labels.end_date"), JobItem.getTypeDistance(), true, 0, null, -1, -1, null, JobList(), "repeat_month", listOf("EveryDay", "EveryWeek"), JSONObject())
            ))
        } else {
            // Other users can be asked for slots of 5 to 45 minutes; the forMe form allows only
            // 15.
            val timeslice = NamedEntityList(listOf(
                    NamedEntity(JsonBuilder().put("id", "5").put("name", "5").build()),
                    NamedEntity(JsonBuilder().put("id", "10").put("name", "10").build()),
                    NamedEntity(JsonBuilder().put("id", "15").put("name", "15").build()),
                    NamedEntity(JsonBuilder().put("id", "30").put("name", "30").build()),
                    NamedEntity(JsonBuilder().put("id", "45").put("name", "45").build())
            ))
            list = JobList(listOf(
                    JobItem("start_time", strings.getString("new_slot.labels.start_time"), JobItem.getTypeOther(), true, 0, NamedEntityList(), -1, -1, DateUtils.formatIsoDateTime(Date()), JobList(), null, null, JSONObject()),
                    JobItem("duration", strings.getString("new_slot.labels.duration"), JobItem.getTypeDate(), true, 0, timeslice, -1, -1, "15", JobList(), null, null, JSONObject())
            ))
        }
        return list
    }

    /**
     * Sets the button label and applies palette styling to the bottom sheet and the request
     * button.
     */
    override fun refresh() {
        request.text = strings.getString("new_slot.labels.create")

        palette.applyGradient(bottomsheet)
        palette.applySecondaryButtons(listOf(request))
    }
}
