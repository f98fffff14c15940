/*
 * Shows the ratings of one company in a vertical list. onCreate parses the company from the JSON
 * string argument "company" and builds a CompanyRepository. bindContent and onRefresh both call
 * onProgressHidden, which asks the repository for that company's ratings. A successful result that
 * arrives while the fragment is still added replaces the ratings list, rebuilds the list with a
 * new adapter and then calls hideProgress.
 */
package io.aida.plato.activities.marketplace

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import io.aida.plato.activities.base.StarterFragment
import io.aida.plato.app.R
import io.aida.plato.components.feed.EndlessScrollListener
import io.aida.plato.components.refresh.RefreshCompleteHandler
import io.aida.plato.model.Business
import io.aida.plato.model.CompanyRatingList
import io.aida.plato.repository2.CompanyRepository
import io.aida.plato.repository2.ResultCallback
import io.aida.plato.resources.AppIds
import io.aida.plato.util.json.JsonParser

class CompanyRatingsFragment : StarterFragment() {
    private var ratingsService: CompanyRepository? = null

    private var company: Business? = null
    private var adapter: CompanyRatingAdapter? = null
    /**
     * Starts empty and is replaced whole, never merged, by each successful load.
     */
    private var ratings = CompanyRatingList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // arguments!! throws if the fragment was created without arguments, and the "company"
        // string must be JSON that JsonParser.parse accepts.
        val args = arguments!!
        company = Business(JsonParser.parse(args.getString("company")))
        ratingsService = CompanyRepository(activity, level)
    }

    override fun getLayoutId(): Int {
        return R.layout.company_ratings
    }

    override fun setupViews() {

    }

    override fun setupData() {
    }

    /**
     * Builds a new layout manager and adapter on every call, so each load redraws the whole list;
     * it needs the fragment's view to exist.
     */
    private fun setupRecycler() {
        val layoutManager = LinearLayoutManager(activity)
        // created but never attached to the list
        val endlessScrollListener =
            RatingsScrollListener(
                layoutManager,
                layoutManager
            )
        adapter = CompanyRatingAdapter(activity, ratings, level)
        val recyclerView = view!!.findViewById<RecyclerView>(AppIds.ViewIds.list)
        recyclerView.layoutManager = layoutManager
        recyclerView.setHasFixedSize(true)
        recyclerView.adapter = newAdapter(adapter)
    }

    override fun onProgressHidden() {
        ratingsService!!.getCompanyRatings(company, object : ResultCallback<CompanyRatingList>() {
            override fun onResult(success: Boolean, obj: CompanyRatingList) {
                // The isAdded check keeps the callback from touching views when the fragment was
                // detached before the request returned.
                if (success && isAdded){
                    ratings = obj
                    setupRecycler()
                    hideProgress()
                }
            }
        })
    }

    override fun refresh() {
        palette.applyGradient(view)
    }

    override fun onRefresh(refreshCompleteHandler: RefreshCompleteHandler) {
        onProgressHidden()
    }

    override fun bindContent() {
        onProgressHidden()
    }

    class RatingsScrollListener(manager: LinearLayoutManager?, linearLayoutManager: LinearLayoutManager?) : EndlessScrollListener(linearLayoutManager) {
        override fun loadMore() {

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
