/*
 * Shows one meeting with another user and lets the signed-in user act on it. The meeting comes
 * from the fragment arguments either as a bookable slot or as an existing slot request. A slot
 * offers a request button. A request offers accept, cancel or a video-call entry, depending on its
 * status and times. Every network action goes through LoginGuard first. Each action shows the
 * loading overlay, disables its button and sends a repository call. The callback hides the overlay
 * and then either finishes the activity or re-enables the button with an error toast. bindContent
 * fills the views and can open the cancel dialog straight away.
 */
package io.aida.plato.activities.my_calendar

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.pnikosis.materialishprogress.ProgressWheel
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

import io.aida.plato.activities.base.StarterFragment
import io.aida.plato.activities.connects.ShowImageModalActivity
import io.aida.plato.app.R
import io.aida.plato.model.SlotRequest
import io.aida.plato.model.Slot
import io.aida.plato.model.User
import io.aida.plato.repository2.IndexedResultCallback
import io.aida.plato.repository2.ResultCallback
import io.aida.plato.repository2.SlotRequestRepository
import io.aida.plato.repository2.UserApiClient
import io.aida.plato.resources.AppIds
import io.aida.plato.util.Action
import io.aida.plato.util.AppBarHelper
import io.aida.plato.util.DateUtils
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.LoginGuard
import io.aida.plato.util.StringUtils
import io.aida.plato.util.Toasts
import io.aida.plato.util.json.JsonParser
import io.aida.plato.util.json.JsonBuilder

import java.util.Date

class ConfirmMeetingSlotFragment : StarterFragment() {
    /**
     * The other participant, parsed from the required "user" argument; lateinit, so it must be set
     * in onCreate before any view code reads it.
     */
    private lateinit var user: User
    /**
     * Set only when a "slot" argument was passed; when it is set, slotRequest stays null and the
     * screen is in request-a-slot mode.
     */
    private var slot: Slot? = null
    /**
     * Set only when no "slot" argument exists, from "slot_request"; the status checks in setupData
     * and bindData read it.
     */
    private var slotRequest: SlotRequest? = null
    /**
     * When true, bindContent opens the cancel confirmation as soon as the data is bound.
     */
    private var cancelRequested: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The arguments bundle is required; a fragment created without one throws here.
        val args = arguments!!
        val userObj = args.getString("user")
        user = User(JsonParser.parse(userObj))
        val slotObj = args.getString("slot")
        cancelRequested = args.getBoolean("cancelRequest", false)
        // Exactly one of slot or slotRequest ends up non-null. The "slot" key wins, and
        // "slot_request" is parsed only as the fallback.
        slotObj?.let {
            slot = Slot(JsonParser.parse(it))
        } ?: run {
            slotRequest = SlotRequest(JsonParser.parse(args.getString("slot_request")))
        }
        // tracker supplies currentUser in bindData, where it decides whether the accept button
        // appears.
        tracker = UserApiClient(requireActivity(), level)
    }

    override fun setupViews() {
        // The loading overlay starts hidden and is shown only while a repository call is in
        // flight.
        AppBarHelper.setup(requireView().findViewById<View>(R.id.appbarlayout) as ViewGroup)
        requireView().findViewById<RelativeLayout>(LOADING_OVERLAY).visibility = View.GONE
    }

    override fun setupData() {
        requireView().findViewById<CircleImageView>(PROFILE_IMAGE).setOnClickListener {
          // The full-size image opens only when the user has a non-empty photo URL; otherwise the
          // tap does nothing.
          if(StringUtils.isNotEmpty(user.photoUrl)) {
              val intent = Intent(requireActivity(), ShowImageModalActivity::class.java)
              IntentBuilder(intent)
                  .putParcelable("level", level)
                  .putString("url", user.photoUrl)
                  .apply()
              startActivity(intent)
          }
        }
        requireView().findViewById<Button>(REQUEST).setOnClickListener {
            LoginGuard.runOrPromptLogin(requireActivity(), level, object: Action {
                override fun execute() {
                    // status 0 accepts the incoming request, anything else requests the slot
                    val status = slotRequest?.status ?: 1
                    if(status == 0) {
                        val repository = SlotRequestRepository(requireActivity(), level)
                        requireView().findViewById<RelativeLayout>(LOADING_OVERLAY).visibility = View.VISIBLE
                        requireView().findViewById<ProgressWheel>(PROGRESS_WHEEL).spin()
                        requireView().findViewById<Button>(REQUEST).isEnabled = false
                        repository.acceptSlotRequest(slotRequest!!, object: IndexedResultCallback<SlotRequest>() {
                            override fun onResult(success: Boolean, statusCode: Int, result: SlotRequest?) {
                                // The callback can arrive after the fragment is detached;
                                // requireView would throw then, so it returns early.
                                if(!isAttached()) return
                                requireView().findViewById<RelativeLayout>(LOADING_OVERLAY).visibility = View.GONE
                                if(success && isAttached()) {
                                    // finish is only requested here, so requireActivity on the
                                    // next line still returns the activity for the toast.
                                    activity?.finish()
                                    Toasts.showAltToast(requireActivity(), strings.getString("appointment.message.accept_success"))
                                } else {
                                    requireView().findViewById<Button>(REQUEST).isEnabled = true
                                    Toasts.showToast(requireActivity(), strings.getString("appointment.message.accept_error"))
                                }
                            }
                        })
                    } else {
                        val repository = SlotRequestRepository(requireActivity(), level)
                        val jsonObject = JsonBuilder()
                            .put("user_id", user.id)
                            .put("slot_id", slot!!.id)
                            .put("start", slot!!.start.time / 1000)
                            .put("end", slot!!.end.time / 1000)
                            .build()
                        requireView().findViewById<RelativeLayout>(LOADING_OVERLAY).visibility = View.VISIBLE
                        requireView().findViewById<ProgressWheel>(PROGRESS_WHEEL).spin()
                        requireView().findViewById<Button>(REQUEST).isEnabled = false
                        repository.updateSlotRequest(SlotRequest(jsonObject), object: IndexedResultCallback<SlotRequest>() {
                            override fun onResult(success: Boolean, statusCode: Int, result: SlotRequest?) {
                                if(!isAttached()) return
                                requireView().findViewById<RelativeLayout>(LOADING_OVERLAY).visibility = View.GONE
                                if(success && isAttached()) {
                                    requireActivity().finish()
                                    Toasts.showAltToast(requireActivity(), strings.getString("appointment.message.success"))
                                } else {
                                    requireView().findViewById<Button>(REQUEST).isEnabled = true
                                    val organisation = level.createStore(requireContext()).current()
                                    // A 400 response gets the validation message only when the
                                    // organisation requires invite validation; any other failure
                                    // gets the generic error.
                                    if(organisation.settings.isInviteValidationRequired && statusCode == 400) {
                                        Toasts.showToast(requireActivity(), strings.getString("appointment.message.validation_error"))
                                    } else {
                                        Toasts.showToast(requireActivity(), strings.getString("appointment.message.error"))
                                    }
                                }
                            }
                        })
                    }
                }
            })
        }
        requireView().findViewById<Button>(CANCEL).setOnClickListener { showCancelDialog() }
        // Opens the video-call screen with the user and request serialized as strings and the
        // toolbar hidden. The card is clickable only while bindData leaves it visible.
        requireView().findViewById<RelativeLayout>(VIDEO_CALL_CARD).setOnClickListener {
            val intent = Intent(requireActivity(), VideoCallModalActivity::class.java)
            IntentBuilder(intent)
                .putParcelable("level", level)
                .putString("user", user.toString())
                .putString("slot_request", slotRequest.toString())
                .putBoolean("hide_toolbar", true)
                .apply()
            startActivity(intent)
        }
    }

    /**
     * Reached only from the dialog's positive button. It runs the login guard again, then cancels
     * slotRequest and swaps the loading text to the cancelling label.
     */
    private fun sendCancellation() {
        LoginGuard.runOrPromptLogin(requireActivity(), level, object: Action {
            override fun execute() {
                val repository = SlotRequestRepository(requireActivity(), level)
                requireView().findViewById<RelativeLayout>(LOADING_OVERLAY).visibility = View.VISIBLE
                requireView().findViewById<ProgressWheel>(PROGRESS_WHEEL).spin()
                requireView().findViewById<Button>(CANCEL).isEnabled = false
                requireView().findViewById<TextView>(LOADING_TEXT).text = strings.getString("appointment.labels.cancelling")
                repository.cancelSlotRequest(slotRequest, object: ResultCallback<SlotRequest>() {
                    override fun onResult(success: Boolean, data: SlotRequest?) {
                        if(isAttached()) {
                            requireView().findViewById<RelativeLayout>(LOADING_OVERLAY).visibility = View.GONE
                            if(success) {
                                Toasts.showAltToast(requireActivity(), strings.getString("appointment.message.cancel_success"))
                                // The success toast shows first and the activity closes 2000 ms
                                // later. The attached check is repeated because the user can leave
                                // during that delay.
                                Handler().postDelayed({
                                    if(isAttached())
                                        requireActivity().finish()
                                }, 2000)
                            } else {
                                // Re-enabling the button on failure lets the user retry without
                                // reopening the screen.
                                requireView().findViewById<Button>(CANCEL).isEnabled = true

                                Toasts.showToast(requireActivity(), strings.getString("appointment.message.cancel_error"))
                            }
                        }
                    }
                })
            }
        })
    }

    /**
     * Needs a signed-in user before it asks. Dismiss only closes the dialog; confirm calls
     * sendCancellation.
     */
    private fun showCancelDialog() {
        LoginGuard.runOrPromptLogin(requireActivity(), level, object: Action {
            override fun execute() {
                val alertBuilder = AlertDialog.Builder(requireActivity())
                alertBuilder.setMessage(strings.getString("appointment.message.confirm_cancel"))
                    .setTitle(strings.getString("appointment.labels.cancel_appointment"))
                alertBuilder.setPositiveButton(strings.getString("appointment.labels.cancelRequest")
                ) { _, _ ->
                    sendCancellation()
                }
                alertBuilder.setNegativeButton(strings.getString("appointment.labels.dismiss")) { _, _ -> }
                alertBuilder.create().show()
            }
        })
    }

    /**
     * Applies the palette colours to the cards, buttons, loading box and icons. Each call passes
     * an empty list as its third argument.
     */
    override fun refresh() {
        palette.applyGradient(requireView())
        palette.applyPrimaryWithTexts(requireView().findViewById<LinearLayout>(PROFILE_CARD), listOf(requireView().findViewById<TextView>(PROFILE_NAME)), ArrayList())
        palette.applyCardAndTexts(requireView().findViewById<RelativeLayout>(TIME_CARD), listOf(requireView().findViewById<TextView>(TIME)), ArrayList())
        palette.applyCardAndTexts(requireView().findViewById<RelativeLayout>(LOCATION_CARD), listOf(requireView().findViewById<TextView>(LOCATION)), ArrayList())
        palette.applyCardAndTexts(requireView().findViewById<RelativeLayout>(VIDEO_CALL_CARD), listOf(requireView().findViewById<TextView>(VIDEO_CALL)), ArrayList())
        palette.applySecondaryButtons(listOf(requireView().findViewById<Button>(REQUEST)))
        palette.applyBackgroundAndTexts(requireView().findViewById<Button>(CANCEL), listOf(requireView().findViewById<Button>(CANCEL)))
        palette.applyCardAndTexts(requireView().findViewById<LinearLayout>(LOADING_CONTAINER), listOf(requireView().findViewById<TextView>(LOADING_TEXT)), ArrayList())
        requireView().findViewById<ProgressWheel>(PROGRESS_WHEEL).setBarColor(palette.textOnCardColor())
        // The video-call label is recoloured with the secondary colour after applyCardAndTexts has
        // run on its card, so this colour is the one that shows.
        requireView().findViewById<TextView>(VIDEO_CALL).setTextColor(palette.secondaryColor())
        requireView().findViewById<TextView>(VIDEO_CALL).text = strings.getString("appointment.labels.join_video_call")
        requireView().findViewById<ImageView>(LOCATION_ICON).setImageBitmap(ImageUtils.tintedBitmap(requireActivity(), R.drawable.location_black_filled, palette.secondaryColor()))
        requireView().findViewById<ImageView>(VIDEO_CALL_ICON).setImageBitmap(ImageUtils.tintedBitmap(requireActivity(), R.drawable.video_call_filled, palette.secondaryColor()))
    }

    private fun bindData() {
        requireView().findViewById<TextView>(PROFILE_NAME).text = user.fullName
        // Both labels are set for both modes. In request mode, REQUEST is relabelled as accept
        // further down.
        requireView().findViewById<Button>(REQUEST)?.text = strings.getString("appointment.labels.request")
        requireView().findViewById<Button>(CANCEL)?.text = strings.getString("appointment.labels.cancel_appointment")
        val organisation = level.createStore(requireContext()).current()
        // shown for status 1 from five minutes before the start until the scheduled time
        requireView().findViewById<RelativeLayout>(VIDEO_CALL_CARD).visibility = when(slotRequest?.status) {
            1 -> {
                when(organisation.settings.isAppointmentsEnabled) {
                    false -> View.GONE
                    true -> {
                        if(DateUtils.addMinutes(slotRequest?.startDate, -5) > Date()
                        || (slotRequest?.scheduledAt ?: Date(0)) < Date())
                            View.GONE else View.VISIBLE }
                }
            } else -> View.GONE
        }
        // An empty photo URL falls back to the bundled default profile drawable.
        if(StringUtils.isNotEmpty(user.photoUrl))
            Picasso.get().load(user.photoUrl).into(requireView().findViewById<CircleImageView>(PROFILE_IMAGE))
        else
            Picasso.get().load(R.drawable.profile_default).into(requireView().findViewById<CircleImageView>(PROFILE_IMAGE))
        // Slot mode shows the slot time and location and offers only the request button. A missing
        // location hides the whole location card.
        slot?.let {
            requireView().findViewById<TextView>(TIME).text = it.getTimeText()
            requireView().findViewById<ImageView>(TIME_ICON).setImageBitmap(ImageUtils.tintedBitmap(requireActivity(), R.drawable.time_black_filled, palette.secondaryColor()))
            if(it.location != null)
                requireView().findViewById<TextView>(LOCATION).text = it.location!!.name
            else
                requireView().findViewById<RelativeLayout>(LOCATION_CARD).visibility = View.GONE
            requireView().findViewById<Button>(REQUEST).visibility = View.VISIBLE
            requireView().findViewById<Button>(CANCEL).visibility = View.GONE
        } ?: run {
            // Request mode uses the agenda icon in place of the clock icon and reads time and
            // location from slotRequest.
            requireView().findViewById<TextView>(TIME).text = slotRequest?.getTimeText()
            requireView().findViewById<ImageView>(TIME_ICON).setImageBitmap(ImageUtils.tintedBitmap(activity, R.drawable.agenda, palette.secondaryColor()))
            if(slotRequest!!.location != null)
                requireView().findViewById<TextView>(LOCATION).text = slotRequest!!.location!!.name
            else
                requireView().findViewById<RelativeLayout>(LOCATION_CARD).visibility = View.GONE
            requireView().findViewById<Button>(REQUEST).text = strings.getString("appointment.labels.accept")
            val now = Date()
            // Accept is visible only for status 0, when the current user is the requester and
            // scheduledAt lies in the future. If scheduledAt is null it defaults to now, and now >
            // now is false, so the button hides.
            requireView().findViewById<Button>(REQUEST).visibility = when(slotRequest?.status) {
                0 -> {
                    if(tracker.currentUser.id == slotRequest?.requester?.id  &&
                        (slotRequest?.scheduledAt ?: now) > now)
                        View.VISIBLE else View.GONE
                } else -> View.GONE
            }
            // Cancel stays visible while scheduledAt is in the future. A null scheduledAt hides it
            // for the same now > now reason.
            requireView().findViewById<Button>(CANCEL).visibility = if((slotRequest?.scheduledAt ?: now) > now)
                View.VISIBLE else View.GONE
        }
    }

    /**
     * Binds the views before hiding progress. The cancel dialog opens only afterwards, so it
     * appears over a filled screen.
     */
    override fun bindContent() {
        bindData()
        hideProgress()
        if(cancelRequested)
            showCancelDialog()
    }

    /**
     * Left empty so that hiding the progress indicator triggers no further work.
     */
    override fun onProgressHidden() {}

    override fun getLayoutId() = R.layout.confirm_meeting_slot
	
    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * View ids come from AppIds and are looked up with findViewById on every use; no view
     * references are cached in the fragment.
     */
    companion object {
        private val LOADING_OVERLAY = AppIds.Id.loading_overlay
        private val PROFILE_IMAGE = AppIds.Id.profile_image
        private val REQUEST = AppIds.Id.request
        private val PROGRESS_WHEEL = AppIds.Id.progress_wheel
        private val CANCEL = AppIds.Id.cancel
        private val VIDEO_CALL_CARD = AppIds.Id.video_call_card
        private val LOADING_TEXT = AppIds.Id.loading_text
        private val PROFILE_CARD = AppIds.Id.profile_card
        private val PROFILE_NAME = AppIds.Id.profile_name
        private val TIME_CARD = AppIds.Id.time_card
        private val TIME = AppIds.Id.time
        private val LOCATION_CARD = AppIds.Id.location_card
        private val LOCATION = AppIds.Id.location
        private val VIDEO_CALL = AppIds.Id.video_call
        private val LOADING_CONTAINER = AppIds.Id.loading_container
        private val LOCATION_ICON = AppIds.Id.location_icon
        private val VIDEO_CALL_ICON = AppIds.Id.video_call_icon
        private val TIME_ICON = AppIds.Id.time_icon
    }
}
