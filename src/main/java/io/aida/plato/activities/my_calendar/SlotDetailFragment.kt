/*
 * Shows one appointment: the other user's name and photo, the slot time, and actions to delete the
 * slot or invite another user. onCreate reads everything from the fragment arguments as JSON
 * strings. "user" is always parsed, along with "slot" if present and "slot_request" otherwise.
 * bindContent fills in the views from those fields. refresh applies the palette and strings and
 * decides whether the delete button is visible. Nothing is fetched over the network except the
 * delete request.
 */
package io.aida.plato.activities.my_calendar

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView
import io.aida.plato.activities.base.StarterFragment
import io.aida.plato.activities.connects.ShowImageModalActivity
import io.aida.plato.resources.AppIds
import io.aida.plato.model.Slot
import io.aida.plato.model.SlotRequest
import io.aida.plato.model.User
import io.aida.plato.repository2.ResultCallback
import io.aida.plato.repository2.SlotRepository
import io.aida.plato.repository2.UserApiClient
import io.aida.plato.util.AppBarHelper
import io.aida.plato.util.ConfirmDialog
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.StringUtils
import io.aida.plato.util.Toasts
import io.aida.plato.util.json.JsonParser
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R
import java.util.Arrays
import java.util.Date

class SlotDetailFragment: StarterFragment() {

    private var user: User? = null
    private var slot: Slot? = null
    private var slotRequest: SlotRequest? = null
    private var cancelled: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The arguments must be present; the force-unwrap throws when they are not.
        arguments!!.let {
            val userJSON = JsonParser.parse(it.getString("user"))
            user = User(userJSON)
            val slotJSONString = it.getString("slot")
            cancelled = it.getBoolean("cancel", false)
            // A slot and a slot request are exclusive: only one of the two fields is set.
            if (slotJSONString != null) {
                val slotJSON = JsonParser.parse(slotJSONString)
                this.slot = Slot(slotJSON)
            } else {
                val slotRequestJSON = JsonParser.parse(it.getString("slot_request"))
                this.slotRequest = SlotRequest(slotRequestJSON)
            }
        }
        // The tracker is replaced with a UserApiClient bound to this fragment's activity and
        // level.
        tracker = UserApiClient(activity, level)
    }
    override fun setupViews() {
        val appBar = requireView().findViewById<View>(R.id.appbarlayout) as ViewGroup
        AppBarHelper.setup(appBar)
    }

    override fun setupData() {
        requireView().findViewById<CircleImageView>(AppIds.ViewIds.profile_image).setOnClickListener {
            // Tapping the photo opens it in a modal only when a photo URL exists; otherwise the
            // tap does nothing.
            if (StringUtils.isNotEmpty(user!!.photoUrl)) {
                val intent = Intent(activity, ShowImageModalActivity::class.java)
                IntentBuilder(intent).putParcelable("level", level).putString("url", user!!.photoUrl).apply()
                startActivity(intent)
            }
        }

        requireView().findViewById<Button>(AppIds.ViewIds.delete_btn).setOnClickListener {
            // Deletion happens in two steps: the user must confirm in the dialog, and only on
            // success is the delete request sent.
            ConfirmDialog.showConfirmDialog(activity, level, strings.getString("appointment.labels.delete"), strings.getString("appointment.message.confirm_delete"), object: ResultCallback<Void?>() {
                override fun onResult(success: Boolean, result: Void?) {
                    if (success) {
                        val slotsService = SlotRepository(this@SlotDetailFragment.context, level)
                        slotsService.deleteSlot(slot, object : ResultCallback<Slot?>() {
                            override fun onResult(success: Boolean, result: Slot?) {
                                if (success) {
                                    Toasts.showAltToast(activity, strings.getString("appointment.message.delete_success"))
                                    // After a successful delete the hosting activity closes; on
                                    // failure it stays open and shows an error toast.
                                    activity?.finish()
                                } else {
                                    Toasts.showToast(activity, strings.getString("appointment.message.delete_error"))
                                }
                            }
                        })
                    }
                }
            })
        }

        requireView().findViewById<RelativeLayout>(AppIds.ViewIds.add_user_card).setOnClickListener {
            val intent = Intent(activity, AddUserToSlotModalActivity::class.java)
            // The invite screen receives the current user and the slot as strings. This activity
            // then finishes, so it is not on the back stack afterwards.
            IntentBuilder(intent).putParcelable("level", level)
                    .putString("user", UserApiClient(activity, level).currentUser.toString())
                    .putString("slot", slot.toString()).apply()
            activity?.startActivity(intent)
            activity?.finish()
        }
    }

    override fun refresh() {
        palette.applyGradient(view)
        palette.applyPrimaryWithTexts(requireView().findViewById<AppBarLayout>(AppIds.ViewIds.appbarlayout), Arrays.asList<TextView>(requireView().findViewById(AppIds.ViewIds.profile_name)), ArrayList())
        palette.applyCardAndTexts(requireView().findViewById<RelativeLayout>(AppIds.ViewIds.time_card), Arrays.asList<TextView>(requireView().findViewById(AppIds.ViewIds.time)), ArrayList())
        palette.applyCardAndTexts(requireView().findViewById<RelativeLayout>(AppIds.ViewIds.add_user_card), Arrays.asList<TextView>(requireView().findViewById(AppIds.ViewIds.add_user)), ArrayList())
        palette.applyBackgroundAndTexts(requireView().findViewById<Button>(AppIds.ViewIds.delete_btn), listOf(requireView().findViewById<Button>(AppIds.ViewIds.delete_btn)))

        // Without a slot the fallback Date() is created before the comparison's Date(), so date <=
        // now holds and the button is hidden. The same check hides it for a slot that has already
        // started.
        val date = slot?.startDate ?: Date()
        requireView().findViewById<Button>(AppIds.ViewIds.delete_btn).visibility = if (date <= Date()) View.GONE else View.VISIBLE
        requireView().findViewById<Button>(AppIds.ViewIds.delete_btn).text = strings.getString("appointment.labels.delete")

        requireView().findViewById<TextView>(AppIds.ViewIds.add_user).setTextColor(palette.secondaryColor())
        requireView().findViewById<TextView>(AppIds.ViewIds.add_user).text = strings.getString("appointment.labels.invite")
        requireView().findViewById<ImageView>(AppIds.ViewIds.add_user_icon).setImageBitmap(ImageUtils.tintedBitmap(activity, R.drawable.invite, palette.secondaryColor()))
    }

    private fun bindViews() {

        requireView().findViewById<TextView>(AppIds.ViewIds.profile_name).text = user!!.fullName

        // An empty photo URL falls back to the bundled default profile image.
        if (StringUtils.isNotEmpty(user!!.photoUrl)) {
            Picasso.get().load(user!!.photoUrl).into(requireView().findViewById<CircleImageView>(AppIds.ViewIds.profile_image))
        } else {
            Picasso.get().load(R.drawable.profile_default).into(requireView().findViewById<CircleImageView>(AppIds.ViewIds.profile_image))
        }

        // The time text and icon are filled in only for a slot; for a slot request they keep their
        // layout defaults.
        if (this.slot != null) {
            requireView().findViewById<TextView>(AppIds.ViewIds.time).text = this.slot!!.getTimeText()
            requireView().findViewById<ImageView>(AppIds.ViewIds.time_icon).setImageBitmap(ImageUtils.tintedBitmap(activity, R.drawable.agenda, palette.secondaryColor()))
        }

        val now = Date()
        val date = slot?.end ?: now
        // The invite card is shown only while the slot's end is in the future. Without a slot,
        // date equals now, so the card is hidden.
        if (date > now) {
            requireView().findViewById<RelativeLayout>(AppIds.ViewIds.add_user_card).visibility = View.VISIBLE
        } else {
            requireView().findViewById<RelativeLayout>(AppIds.ViewIds.add_user_card).visibility = View.GONE
        }
    }

    override fun bindContent() {
        bindViews()
        hideProgress()
    }

    /**
     * Nothing to load here, because all data arrives in the arguments.
     */
    override fun onProgressHidden() {}

    override fun getLayoutId(): Int {
        return R.layout.my_slot
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
