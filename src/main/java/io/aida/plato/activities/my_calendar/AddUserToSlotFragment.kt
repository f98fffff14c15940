/*
 * Lets the user search for other users and invite one into a calendar slot. onCreate builds the
 * search controller and parses the "slot" argument, bindContent installs a card adapter that
 * starts empty, and setupData attaches a search listener that clears the list on every query and
 * refills it from UserApiClient results. Picking a user leads to ConfirmInviteCallback, which
 * opens a confirm dialog; confirming runs InviteResultCallback, which asks SlotRepository to
 * invite the user and then either closes the activity or shows an error toast. Both nested
 * callbacks reach the activity, level, strings and slot through the fragment they hold.
 */
package io.aida.plato.activities.my_calendar

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import io.aida.plato.activities.base.StarterFragment
import io.aida.plato.activities.connects.UserCardAdapter
import io.aida.plato.resources.AppIds
import io.aida.plato.components.refresh.RefreshCompleteHandler
import io.aida.plato.components.search.SearchController
import io.aida.plato.components.search.SearchListener
import io.aida.plato.model.Slot
import io.aida.plato.model.SlotRequest
import io.aida.plato.model.User
import io.aida.plato.model.UserList
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R
import io.aida.plato.repository2.IndexedResultCallback
import io.aida.plato.repository2.ResultCallback
import io.aida.plato.repository2.SlotRepository
import io.aida.plato.repository2.UserApiClient
import io.aida.plato.util.AppBarHelper
import io.aida.plato.util.ConfirmDialog
import io.aida.plato.util.recycler.RecyclerUtils
import io.aida.plato.util.Toasts
import io.aida.plato.util.json.JsonParser

class AddUserToSlotFragment : StarterFragment() {

    /**
     * Created in onCreate; setupData calls setup on it, so it must exist before setupData runs.
     */
    private lateinit var searchComponent: SearchController
    private lateinit var usersAdapter: UserCardAdapter
    /**
     * Set in onCreate from the "slot" JSON argument; InviteResultCallback reads it through the
     * fragment to know which slot the invite targets.
     */
    private lateinit var slot: Slot

    override fun setupViews() {

        // This is the same list view that bindContent later gives a layout manager and adapter.
        RecyclerUtils.configure(view?.findViewById<RecyclerView>(AppIds.ViewIds.list))
        AppBarHelper.setup(view!!.findViewById<View>(R.id.appbarlayout) as ViewGroup)

    }

    override fun bindContent() {

        val linearLayoutManager = LinearLayoutManager(activity)
        // The adapter starts with an empty UserList and holds ConfirmInviteCallback, which turns a
        // chosen User into the invite confirmation dialog.
        usersAdapter = UserCardAdapter(activity, UserList(), level,ConfirmInviteCallback(this))
        requireView().findViewById<RecyclerView>(AppIds.ViewIds.list).layoutManager = linearLayoutManager
        requireView().findViewById<RecyclerView>(AppIds.ViewIds.list).setHasFixedSize(true)
        // The list gets the adapter returned by newAdapter, while search results are pushed into
        // usersAdapter and announced with its own notifyDataSetChanged.
        requireView().findViewById<RecyclerView>(AppIds.ViewIds.list).adapter = newAdapter(usersAdapter)

        hideProgress()
    }

    override fun setupData() {

        searchComponent.setup(activity, getView(), palette, false, 1000, object : SearchListener() {
            override fun onSearchOpened() {

            }

            override fun onQueryChanged(query: String) {

                val cardAdapter = usersAdapter

                // The old results are cleared on every query change, before any length check, so a
                // short query leaves an empty list.
                cardAdapter.setItems(UserList())
                usersAdapter.notifyDataSetChanged()

                // Only queries longer than two characters reach the server: "ab" (length 2) only
                // clears the list, and "abc" (length 3) starts a search.
                if (query.length > 2) {

                    UserApiClient(activity, level).searchUsers(query, object : ResultCallback<UserList>() {
                        override fun onResult(success: Boolean, result: UserList) {
                            // On failure nothing is set, so the list stays empty from the clear
                            // above.
                            if (success) {
                                val cardAdapter = usersAdapter
                                cardAdapter.setItems(result)
                                usersAdapter.notifyDataSetChanged()
                            }
                        }
                    })
                }
            }

            override fun onSearchClosed() {
                // Closing the search reuses the query path with an empty string, which clears the
                // list without a request because its length is 0.
                onQueryChanged("")
            }
        })

    }

    override fun refresh() {
        // Refreshing only reapplies the palette gradient to the view; the user list is not
        // reloaded.
        palette.applyGradient(getView())
    }

    override fun getLayoutId(): Int {
        return R.layout.add_user_to_slot
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        searchComponent = SearchController()

        // The "slot" string is the JSON the modal activity copied from its intent into the
        // fragment arguments.
        val argument = arguments?.getString("slot")
        slot = Slot(JsonParser.parse(argument))

    }

    override fun onRefresh(refreshCompleteHandler: RefreshCompleteHandler) {
        onProgressHidden()
    }

    override fun onProgressHidden() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Given to ConfirmDialog as its result callback; the invite is sent only when that result is
     * successful, and the Void result is ignored.
     */
    class InviteResultCallback(val user: User, val callback: ConfirmInviteCallback):ResultCallback<Void?>() {
        override fun onResult(success: Boolean, result: Void?) {
            if(success){

                val meetingRepository = SlotRepository(callback.fragment.activity, callback.fragment.level)
                val slot = callback.fragment.slot

                // Success and failure are told apart by the success flag, and resultCode is read
                // only in the failure branch.
                meetingRepository.inviteUser(slot, user.id, null, object : IndexedResultCallback<SlotRequest?>() {
                    override fun onResult(success: Boolean, resultCode: Int, result: SlotRequest?) {
                        if (success) {

                            Toasts.showAltToast(callback.fragment.activity, callback.fragment.strings.getString("appointment.message.success"))

                            // On success the hosting activity is finished, which closes the modal.
                            val activity = callback.fragment.getActivity()

                            activity?.finish()
                        } else {

                            // The current app is loaded from the level's store only so that its
                            // settings can decide which error message is shown.
                            val app = callback.fragment.level.createStore(callback.fragment.context).current()

                            // A 400 code shows the validation message only when the app's settings
                            // require invite validation; any other failure, such as 500, or a 400
                            // when validation is off, shows the generic error.
                            if (resultCode == 400 && app.settings.isInviteValidationRequired()) {

                                Toasts.showToast(callback.fragment.activity, callback.fragment.strings.getString("appointment.message.validation_error_invite"))

                            } else {
                                Toasts.showToast(callback.fragment.activity, callback.fragment.strings.getString("appointment.message.error"))
                            }
                        }
                    }
                })

            }
        }

    }

    /**
     * Holds the fragment so that it and the InviteResultCallback it creates can reach the
     * fragment's activity, level, strings and slot; a null user or a failed result does nothing.
     */
    class ConfirmInviteCallback(val fragment: AddUserToSlotFragment): ResultCallback<User?>(){
        override fun onResult(success: Boolean, result: User?) {
            if(result!=null){
                if(success){
                    // The prompt is the localized confirmation text followed by a space, the
                    // user's full name and a question mark.
                    ConfirmDialog.showConfirmDialog(fragment.activity,
                            fragment.level,
                            fragment.strings.getString("appointment.labels.invite"),
                            fragment.strings.getString("appointment.message.confirm_invite")+" ${result.fullName}?",
                            InviteResultCallback(result,this))
                }
            }
        }
    }

}
