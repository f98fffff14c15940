/*
 * Lists the companies of the signed-in user and offers a button to create a new one. setupViews
 * finds the button, setupData wires its click, and refresh styles and labels it, so setupViews
 * must run before the other two because both dereference createButton with !!. bindContent and
 * onRefresh both call onProgressHidden, which fetches the companies for tracker's current user
 * inside LoginGuard.runIfLoggedIn. A result that differs from the current list rebuilds the list,
 * and hideProgress runs on every result that arrives while the fragment is added.
 */
package io.aida.plato.activities.marketplace

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import io.aida.plato.activities.base.StarterFragment
import io.aida.plato.app.R
import io.aida.plato.components.feed.EndlessScrollListener
import io.aida.plato.components.refresh.RefreshCompleteHandler
import io.aida.plato.model.BusinessList
import io.aida.plato.repository2.CompanyRepository
import io.aida.plato.repository2.ResultCallback
import io.aida.plato.resources.AppIds
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.LoginGuard

class MyCompaniesFragment : StarterFragment() {
    private var service: CompanyRepository? = null
    private var adapter: CompanyAdapter? = null
    private var createButton: Button? = null
    /**
     * Taken from the host activity in onCreate; activity!! there throws if the fragment is not
     * attached.
     */
    private lateinit var inflater : LayoutInflater

    private var companies = BusinessList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments
        service = CompanyRepository(activity, level)
        inflater = activity!!.layoutInflater
    }

    override fun getLayoutId(): Int {
        return R.layout.my_companies
    }

    override fun setupViews() {
        createButton = view!!.findViewById(R.id.create)
    }

    override fun setupData() {
        createButton!!.setOnClickListener(View.OnClickListener {
            // The launch of EditCompanyModalActivity is wrapped in LoginGuard.runOrPromptLogin,
            // which also receives the activity and level.
            LoginGuard.runOrPromptLogin(activity, level, {
                val intent = Intent(activity, EditCompanyModalActivity::class.java)
                IntentBuilder(intent)
                        .putParcelable("level", level)
                        .apply()
                activity!!.startActivity(intent)
            })
        })
    }

    private fun setupRecycler() {
        val layoutManager = LinearLayoutManager(activity)
        val endlessScrollListener = MyCompaniesScrollListener(layoutManager, layoutManager)
        // Rebuilt with a fresh adapter and manager on each changed result, passing true, the
        // scroll listener and the fragment view to CompanyAdapter.
        adapter = CompanyAdapter(activity, companies, level, true, endlessScrollListener, view)
        val recyclerView = view!!.findViewById<RecyclerView>(AppIds.ViewIds.list)
        recyclerView.layoutManager = layoutManager
        recyclerView.setHasFixedSize(true)
        recyclerView.adapter = newAdapter(adapter)
    }

    override fun onProgressHidden() {
        LoginGuard.runIfLoggedIn(activity, level){
            service!!.getCompaniesForUser(tracker.getCurrentUser(), object: ResultCallback<BusinessList>(){
                override fun onResult(success: Boolean, obj: BusinessList?) {
                    if (isAdded){
                        // A null obj on success would throw at the !! below, and a list equal by
                        // equals leaves the current list on screen.
                        if (success&&companies!=obj){
                            companies = obj!!
                            setupRecycler()
                        }
                        // This is called whether or not the load succeeded, as long as the
                        // fragment is still added.
                        hideProgress()
                    }
                }

            })
        }

    }

    override fun refresh() {
        palette.applyGradient(view)
        palette.applySecondaryButtons(listOf<Button>(createButton!!))
        createButton!!.text = strings.getString("marketplace.labels.create_new_company")
    }

    override fun onRefresh(refreshCompleteHandler: RefreshCompleteHandler) {
        onProgressHidden()
    }

    override fun bindContent() {
        onProgressHidden()
    }

    class MyCompaniesScrollListener(manager: LinearLayoutManager?, linearLayoutManager: LinearLayoutManager?) : EndlessScrollListener(linearLayoutManager) {
        override fun loadMore() {

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
