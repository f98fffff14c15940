/*
 * Hosts SlotDetailFragment in a modal screen titled with the "your slot" label. onCreate copies
 * the user, slot, slot_request and cancel extras into fields, passes them with the level to the
 * fragment as arguments, places it in fragment_container and hides the action button. onResume
 * asks the fragment to load, and close finishes with a fade-in and top-to-bottom exit animation.
 */
package io.aida.plato.activities.my_calendar

import android.os.Bundle
import io.aida.plato.activities.base.StarterFragment
import io.aida.plato.activities.navigation.ModalActivity
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R

class MySlotModalActivity : ModalActivity() {


    private var user: String?=null
    private var slot: String?=null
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
            // The cancel flag defaults to false when the intent does not carry it.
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
        return SlotDetailFragment().apply {
            arguments = Bundle().apply {
                // The activity's level travels as a Parcelable, and absent string extras are
                // passed on as null.
                putParcelable("level" , this@MySlotModalActivity.level )
                putString("user" , this@MySlotModalActivity.user)
                putString("slot" , this@MySlotModalActivity.slot)
                putString("slot_request" , this@MySlotModalActivity.slotRequest)
                putBoolean("cancel" , this@MySlotModalActivity.cancelRequested)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning to this screen reloads the slot details.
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

        // The title is fixed and does not depend on the slot or request passed in.
        return strings.getString("appointment.labels.your_slot")

    }

    override fun onActionClick() {
        enableAction()
    }

    override fun getLayoutResId(): Int {
        return R.layout.feature_modal
    }

}
