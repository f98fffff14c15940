/*
 * Shows the marketplace home: a cover image above a three-column grid of categories, plus a link
 * that opens category search. onCreate reads "feature_id" and builds the repository. bindContent
 * and onRefresh both call onProgressHidden, which requests everything through loadAll. A
 * successful result that differs from the current data replaces it and rebuilds the cover and
 * grid, and hideProgress runs on every result that arrives while the fragment is added.
 */
package io.aida.plato.activities.marketplace

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.EditText
import android.widget.TextView
import io.aida.plato.activities.base.StarterFragment
import io.aida.plato.app.R
import io.aida.plato.components.aspectviews.CoverImageView
import io.aida.plato.components.feed.EndlessScrollListener
import io.aida.plato.components.refresh.RefreshCompleteHandler
import io.aida.plato.model.HomeData
import io.aida.plato.repository2.MarketplaceHomesRepository
import io.aida.plato.repository2.ResultCallback
import io.aida.plato.resources.AppIds
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.json.JsonBuilder
import java.util.ArrayList

class MarketplaceHomeFragment : StarterFragment() {

    private var marketplaceService: MarketplaceHomesRepository? = null

    private var adapter: CategoryGridAdapter? = null
    private var featureId: String? = null
    /**
     * Built from a fresh JsonBuilder so that data is non-null before the first load and the first
     * result has something to be compared with.
     */
    private var data = HomeData(JsonBuilder().build())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments!!
        featureId = args.getString("feature_id")
        marketplaceService = MarketplaceHomesRepository(activity, featureId, level)
    }

    override fun getLayoutId(): Int {
        return R.layout.marketplace_home
    }

    override fun setupViews() {

    }

    override fun setupData() {
        val allCategories = view!!.findViewById<TextView>(AppIds.ViewIds.view_all_categories)
        // Opens CategoriesSearchModalActivity carrying the current level as the "level"
        // parcelable.
        allCategories.setOnClickListener {
            val intent = Intent(activity, CategoriesSearchModalActivity::class.java)
            IntentBuilder(intent)
                    .putParcelable("level", level)
                    .apply()
            activity!!.startActivity(intent)
        }
    }

    private fun setupGrid() {
        val manager = GridLayoutManager(activity, 3)
        val cover = view!!.findViewById<CoverImageView>(AppIds.ViewIds.cover)
        cover.setCover(data.cover)

        // The grid manager is passed for both constructor parameters; the listener goes to the
        // adapter rather than being added to the RecyclerView here.
        val endlessScrollListener =
            MarketplaceScrollListener(
                manager,
                manager
            )
        adapter = CategoryGridAdapter(activity, data.categoryList, level, endlessScrollListener, view)

        val recyclerView = view!!.findViewById<RecyclerView>(AppIds.ViewIds.list)
        recyclerView.layoutManager = manager
        recyclerView.setHasFixedSize(true)
        recyclerView.adapter = newAdapter(adapter)
    }

    override fun onProgressHidden() {
        marketplaceService!!.loadAll(object : ResultCallback<HomeData>() {
            override fun onResult(success: Boolean, obj: HomeData?) {
                // != calls equals, so unless HomeData overrides it this is a reference check:
                // getting back the same object as last time skips the rebuild.
                if (success && isAdded && obj != data){
                    data = obj!!
                    setupGrid()
                }
                // This sits outside the success check so the progress indicator also ends when the
                // load fails.
                if (isAdded) {
                    hideProgress()
                }
            }
        })

    }

    override fun refresh() {
        palette.applyGradientWithTexts(view,
                listOf<TextView?>(view?.findViewById<TextView>(AppIds.ViewIds.top_categories_label),
                        view?.findViewById<TextView>(AppIds.ViewIds.view_all_categories))
        , ArrayList<TextView>())
        // This runs after the gradient so the secondary colour is applied last and wins over any
        // colour the gradient step set on this link.
        view!!.findViewById<TextView>(AppIds.ViewIds.view_all_categories).setTextColor(palette.secondaryColor())
    }

    override fun onRefresh(refreshCompleteHandler: RefreshCompleteHandler) {
        onProgressHidden()
    }

    override fun bindContent() {
        onProgressHidden()
    }

    class MarketplaceScrollListener(manager: GridLayoutManager?, linearLayoutManager: LinearLayoutManager?) : EndlessScrollListener(linearLayoutManager) {
        override fun loadMore() {

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
