/*
 * Hosts ConfirmMeetingSlotFragment in a modal screen. onCreate copies the user, slot, slot_request
 * and cancel extras into fields, passes them with the level to the fragment as arguments, places
 * it in fragment_container and hides the action button. onResume asks the fragment to load. The
 * header title depends on the slot request: when one is passed, the title shows its status, and
 * otherwise it is the generic appointment label.
 */
package io.aida.plato.activities.my_calendar

import android.os.Bundle
import io.aida.plato.activities.base.StarterFragment
import io.aida.plato.activities.navigation.ModalActivity
import io.aida.plato.model.SlotRequest
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R
import io.aida.plato.util.json.JsonParser

class ConfirmMeetingModalActivity : ModalActivity() {


    private var user: String?=null
    private var slot: String?=null
    /**
     * The cancel flag defaults to false when the intent does not carry it, and is forwarded to the
     * fragment unchanged.
     */
    private var cancelRequested: Boolean=false
    private var slotRequest: String?=null

    private var fragment: StarterFragment? = null

    override fun refresh() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        intent.let { data ->
            user = data.getStringExtra("user")
            slot = data.getStringExtra("slot")
            cancelRequested = data.getBooleanExtra("cancel", false)
            slot = data.getStringExtra("slot")
            slotRequest = data.getStringExtra("slot_request")
        };

        val transaction = supportFragmentManager.beginTransaction()

        fragment = createFragment()

        // The fragment was just assigned, so the non-null assertion holds here and in onResume.
        transaction.replace(R.id.fragment_container, fragment!!).commit()

        hideActionButton()

    }

    private fun createFragment() : StarterFragment {
        return ConfirmMeetingSlotFragment().apply {
            arguments = Bundle().apply {
                putParcelable("level" , this@ConfirmMeetingModalActivity.level )
                putString("user" , this@ConfirmMeetingModalActivity.user)
                putString("slot" , this@ConfirmMeetingModalActivity.slot)
                putString("slot_request" , this@ConfirmMeetingModalActivity.slotRequest)
                putBoolean("cancel" , this@ConfirmMeetingModalActivity.cancelRequested)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back to this screen reloads the fragment.
        fragment!!.load()
    }

    override fun setupViews() {
    }

    override fun setupData() {
    }

    override fun close() {
        finish();
        overridePendingTransition(R.anim.abc_fade_in, R.anim.top_to_bottom_exit)
    }

    override fun getHeaderTitle(): String {

        // When the intent carried a slot_request, that JSON is parsed and its status picks the
        // title, so the generic label below is used only when no request was passed.
        slotRequest?.let {
            val request = SlotRequest(JsonParser.parse(it))
            return statusLabel(request)
        }

        return strings.getString("appointment.action")

    }

    private fun statusLabel(it: SlotRequest): String {

        // Status 0 gives the "requested" label, and any other value, such as 1 or 2, gives the
        // "accepted" label.
        return when(it.status){
            0 -> strings.getString("my_meetings.labels.requested")
            else -> strings.getString("my_meetings.labels.accepted")
        }
    }

    override fun onActionClick() {
        enableAction()
    }

    override fun getLayoutResId(): Int {
        return R.layout.feature_modal
    }

}
