/*
 * Shows the forum categories as a three-column grid under a cover image. onCreate builds a
 * ForumsRepository from the "feature_id" argument and the level. onProgressHidden loads the forum
 * data and is also the path taken by bindContent and onRefresh. When a load succeeds while the
 * fragment is attached and brings home data that differs from what is held, the data replaces the
 * held copy, setupGrid rebuilds the cover and the adapter, and the progress indicator is hidden.
 * refresh only styles and labels the header texts from the palette and strings.
 */
package io.aida.plato.activities.forum

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import io.aida.plato.activities.base.StarterFragment
import io.aida.plato.activities.marketplace.CategoriesSearchModalActivity
import io.aida.plato.resources.AppIds
import io.aida.plato.components.aspectviews.CoverImageView
import io.aida.plato.components.feed.EndlessScrollListener
import io.aida.plato.components.refresh.RefreshCompleteHandler
import io.aida.plato.model.HomeData
import io.aida.plato.model.Forum
import io.aida.plato.repository2.ForumsRepository
import io.aida.plato.repository2.ResultCallback
import io.aida.plato.util.FontUtils
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.json.JsonBuilder
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R
import java.util.Arrays

class ForumCategoriesFragment : StarterFragment() {

    override fun getLayoutId(): Int = R.layout.marketplace_home

    /**
     * Starts as a HomeData built from a fresh JsonBuilder rather than null, so the first fetched
     * value is compared with this placeholder and not with null.
     */
    private var homeData: HomeData? = HomeData(JsonBuilder().build())
    private var dataLoader: ForumsRepository? = null
    private var categoriesAdapter: CategoryAdapter? = null
    private var featureId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        // The fragment must be created with an arguments bundle, or the !! throws. A missing
        // "feature_id" key gives null, which is passed on as is.
        featureId = args!!.getString("feature_id")
        // One repository per fragment instance, reused by every load triggered through
        // onProgressHidden.
        dataLoader = ForumsRepository(activity as Context?, featureId, level)
    }

    override fun onProgressHidden() {
        dataLoader!!.loadAll(object : ResultCallback<Forum>() { override fun onResult(success: Boolean, data: Forum?) {
            // The result can arrive after the fragment has been detached. Skipping it then keeps
            // setupGrid from calling requireView on a view that no longer exists.
            if (success && isAttached) {
                val fetched = data!!.homeData

                if (fetched != null) {
                    // Compared with equals. An unchanged result does nothing, so the grid is not
                    // rebuilt and hideProgress is not called from this path.
                    if (homeData != fetched) {
                        homeData = fetched
                        setupGrid()
                        hideProgress()
                    }
                }
            }

        }})
    }

    override fun setupViews() {
        val viewAll = requireView().findViewById<TextView>(AppIds.ViewIds.view_all_categories)
        // The view-all link is hidden on this screen, although setupData still attaches its click
        // handler.
        viewAll.visibility = View.GONE
    }

    override fun setupData() {
        val viewAll = requireView().findViewById<TextView>(AppIds.ViewIds.view_all_categories)
        viewAll.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Opens the category search screen, carrying the current level as the "level"
                // parcelable.
                val intent = Intent(activity as Context?, CategoriesSearchModalActivity::class.java)
                IntentBuilder(intent)
                    .putParcelable("level", level)
                    .apply()
                activity!!.startActivity(intent)
            }
        })
    }

    private fun setupGrid() {

        val activity = activity as Context?


        val marketplaceLayoutManager = GridLayoutManager(activity, 3)

        val cover = requireView().findViewById<CoverImageView>(AppIds.ViewIds.cover)
        cover.setCover(homeData!!.cover)

        // GridLayoutManager extends LinearLayoutManager, so the scroll listener receives the same
        // three-column manager twice, once under each type.
        val linearLayoutManager = marketplaceLayoutManager as LinearLayoutManager
        val endlessScrollListener = CategoriesScrollListener(
            marketplaceLayoutManager,
            linearLayoutManager
        )

        // The adapter gets the fetched category list together with the level, the scroll listener,
        // the root view and the feature id. It is wrapped by newAdapter before being attached to
        // the list.
        categoriesAdapter = CategoryAdapter(
            activity as Context?,
            homeData!!.categoryList, level, endlessScrollListener, view, featureId
        )

        val view2 = requireView().findViewById<RecyclerView>(AppIds.ViewIds.list)
        view2.layoutManager = marketplaceLayoutManager

        val view3 = requireView().findViewById<RecyclerView>(AppIds.ViewIds.list)
        // Declares that adapter changes do not alter the RecyclerView's own size, so it can skip
        // re-measuring itself on updates.
        view3.setHasFixedSize(true)

        val view4 = requireView().findViewById<RecyclerView>(AppIds.ViewIds.list)
        view4.adapter = newAdapter(categoriesAdapter)
    }


    override fun refresh() {
        // Applies the gradient to the root view and tints the two header labels. No second group
        // of texts is styled.
        palette.applyGradientWithTexts(view, Arrays.asList(*arrayOf(
            requireView().findViewById<TextView>(AppIds.ViewIds.top_categories_label),
            requireView().findViewById<TextView>(AppIds.ViewIds.view_all_categories))
        ), ArrayList())


        val label = requireView().findViewById<TextView>(AppIds.ViewIds.top_categories_label)
        label.typeface = FontUtils.loadMediumTypeface(activity!!)

        val viewAll = requireView().findViewById<TextView>(AppIds.ViewIds.view_all_categories)

        viewAll.setTextColor(palette.secondaryColor())

        val label2 = requireView().findViewById<TextView>(AppIds.ViewIds.top_categories_label)
        label2.text = strings.getString("forum.labels.categories")
    }

    override fun onRefresh(refreshCompleteHandler: RefreshCompleteHandler) {
        this.onProgressHidden()
    }

    override fun bindContent() {
        this.onProgressHidden()
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }


    /**
     * Because loadMore is empty, reaching the end of the grid starts no further fetch. All
     * categories come from the single load.
     */
    internal class CategoriesScrollListener(private val gridManager: GridLayoutManager, mLinearLayoutManager: LinearLayoutManager) : EndlessScrollListener(mLinearLayoutManager) {

        override fun loadMore() {
            // Intentionally does nothing
        }
    }
}
