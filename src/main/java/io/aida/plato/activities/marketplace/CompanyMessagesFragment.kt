/*
 * Shows a list of company messages in one of three modes, chosen from the fragment arguments:
 * messages for one parsed company, messages for the user's companies, or the user's own messages.
 * onCreate reads the arguments and builds the CompanyMessages service, which must exist before any
 * load runs. onProgressHidden picks the mode, loads through the service and rebuilds the
 * RecyclerView adapter when the results change; bindContent and pull-to-refresh both re-enter it.
 * A new-message button is hidden unless a company was given, and its click opens
 * NewCompanyMessageModalActivity for that company.
 */
package io.aida.plato.activities.marketplace

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import io.aida.plato.activities.base.StarterFragment
import io.aida.plato.components.refresh.RefreshCompleteHandler
import io.aida.plato.resources.AppIds
import io.aida.plato.model.Business
import io.aida.plato.model.CompanyMessageList
import io.aida.plato.app.R
import io.aida.plato.repository2.CompanyMessages
import io.aida.plato.repository2.ResultCallback
import io.aida.plato.util.Action
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.json.JsonParser
import io.aida.plato.util.LoginGuard
import io.aida.plato.util.recycler.RecyclerUtils

class CompanyMessagesFragment : StarterFragment() {
    /**
     * Stays null when no "company" argument is given; that null both selects the load mode and
     * hides the new-message button.
     */
    private var company: Business? = null
    /**
     * Read only when company is null, since the company branch is checked first.
     */
    private var to_my_companies: Boolean = false
    private lateinit var service: CompanyMessages
    private lateinit var list_adapter: CompanyMessageAdapter
    /**
     * Starts empty so the first load's results are compared against it; equal results keep the
     * existing adapter.
     */
    private var company_messages: CompanyMessageList = CompanyMessageList()

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        // The `!!` throws if the fragment was created without arguments, while the "company" key
        // itself is optional.
        val company_json = args!!.getString("company")
        if (company_json != null) {
            company = Business(JsonParser.parse(company_json))
        }
        to_my_companies = args.getBoolean("to_my_companies", false)
        service = CompanyMessages(activity, level)
    }

    public override fun onProgressHidden() {
        LoginGuard.runIfLoggedIn(activity, level, object : Action {
            override fun execute() {
                // Branch precedence: a company wins, then to_my_companies, and otherwise the
                // user's own messages load.
                val attendee = tracker.currentUser
                // Rebuild the list only when the loaded messages differ from the shown ones
                if (company != null) {
                    service.loadMessages(attendee, company, object : ResultCallback<CompanyMessageList>() {
                        override fun onResult(success: Boolean, results: CompanyMessageList) {
                            // On failure or after detach nothing changes and hideProgress is not
                            // called, so views are never touched once the fragment is detached.
                            if (success && isAttached()) {
                                if(company_messages != results){
                                    company_messages = results
                                    setupList()
                                }
                                // Runs even when the results equal the shown list, so the progress
                                // state still ends.
                                hideProgress()
                            }
                        }
                    })
                }else if (to_my_companies) {
                    service.loadMyCompanyMessages(attendee, object : ResultCallback<CompanyMessageList>() {
                        override fun onResult(success: Boolean, results: CompanyMessageList) {
                            if (success && isAttached()) {
                                if(company_messages != results){
                                    company_messages = results
                                    setupList()
                                }
                                hideProgress()
                            }
                        }
                    })
                } else {
                    service.loadUserMessages(attendee, object : ResultCallback<CompanyMessageList>() {
                        override fun onResult(success: Boolean, results: CompanyMessageList) {
                            if (success && isAttached()) {
                                if(company_messages != results){
                                    company_messages = results
                                    setupList()
                                }
                                hideProgress()
                            }
                        }
                    });
                }
            }
        })
    }

    override fun onContentReady() {
        // Without a company the click handler's `company!!` would throw, so the button is removed
        // here.
        if (company == null) {
            (requireView().findViewById<View>(AppIds.ViewIds.new_message) as Button).visibility = View.GONE
        }
    }

    override fun setupViews() {
        // The safe cast passes null to RecyclerUtils.configure when there is no view.
        RecyclerUtils.configure(view?.findViewById<View>(AppIds.ViewIds.list) as RecyclerView?)
    }

    override fun setupData() {
        (requireView().findViewById<View>(AppIds.ViewIds.new_message) as Button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                LoginGuard.runOrPromptLogin(activity, level, object : Action {
                    override fun execute() {
                        val intent = Intent(activity, NewCompanyMessageModalActivity::class.java)
                        // The company goes out as its toString() under the same "company" key that
                        // onCreate parses back with JsonParser.
                        IntentBuilder(intent).putParcelable("level", level).putString("company", company!!.toString()).apply()
                        activity!!.startActivity(intent)
                    }
                })
            }
        })
    }

    private fun setupList() {
        // Each call makes a new layout manager and adapter instead of updating the old one, and
        // the list is wrapped via newAdapter.
        val manager = LinearLayoutManager(activity)

        list_adapter = CompanyMessageAdapter(activity, company_messages, level)

        (requireView().findViewById<View>(AppIds.ViewIds.list) as RecyclerView).layoutManager = manager
        (requireView().findViewById<View>(AppIds.ViewIds.list) as RecyclerView).setHasFixedSize(true)
        (requireView().findViewById<View>(AppIds.ViewIds.list) as RecyclerView).adapter = newAdapter(list_adapter)
    }

    /**
     * Only applies palette styling; it does not reload data.
     */
    override fun refresh() {
        palette.applyGradient(view)
        palette.applySecondaryButtons(listOf(requireView().findViewById<View>(AppIds.ViewIds.new_message) as Button))
    }

    override fun onRefresh(refreshCompleteHandler: RefreshCompleteHandler) {
        // The load is asynchronous, so complete() is signalled before the new results arrive.
        onProgressHidden()
        refreshCompleteHandler.complete()
    }

    override fun bindContent() {
        // Content binding reuses the same mode-dependent load as refresh.
        onProgressHidden()
    }

    override fun getLayoutId(): Int {
        return R.layout.company_messages
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
