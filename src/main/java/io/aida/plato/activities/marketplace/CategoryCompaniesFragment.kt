/*
 * Lists the companies of one category, fetched from CompanyRepository and optionally narrowed to a
 * place picked with the Places autocomplete screen. onCreate reads the category from the arguments
 * and builds the repository. Initial binding, pull-to-refresh, closing search and picking a place
 * all go through loadPlaces. loadPlaces reads the coordinates of selectedPlace, queries the
 * repository and, when the result differs from the held list, rebuilds the recycler around it.
 * selectedPlace and results are the state these paths share.
 */
package io.aida.plato.activities.marketplace

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.android.gms.location.places.AutocompleteFilter
import com.google.android.gms.location.places.Place
import com.google.android.gms.location.places.ui.PlaceAutocomplete
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds

import io.aida.plato.activities.base.StarterFragment
import io.aida.plato.resources.AppIds
import io.aida.plato.components.feed.EndlessScrollListener
import io.aida.plato.components.refresh.RefreshCompleteHandler
import io.aida.plato.components.search.SearchController
import io.aida.plato.components.search.SearchListener
import io.aida.plato.model.BusinessList
import io.aida.plato.model.Category
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R
import io.aida.plato.repository2.CompanyRepository
import io.aida.plato.repository2.ResultCallback
import io.aida.plato.util.AppBarHelper
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.Toasts
import io.aida.plato.util.json.JsonParser
import io.aida.plato.util.recycler.RecyclerUtils

import java.util.Arrays

class CategoryCompaniesFragment : StarterFragment() {

    private var placesLoader: CompanyRepository? = null
    private var adapter: CompanyAdapter? = null
    private var searchBar: SearchController? = null
    private var category: Category? = null
    private var selectedPlace: Place? = null
    /**
     * Latest list from the repository, starting empty; loadPlaces replaces it whole and each new
     * CompanyAdapter is built around it.
     */
    private var results: BusinessList = BusinessList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Requires a "category" argument holding a JSON string, and arguments!! throws if the
        // fragment has no arguments. placesLoader and category are set only here, so loadPlaces
        // must not run before onCreate.
        val categoryString = arguments!!.getString("category")
        category = Category(JsonParser.parse(categoryString))
        placesLoader = CompanyRepository(activity, level)
    }

    override fun onProgressHidden() {
        loadPlaces("")
    }

    override fun setupViews() {
        RecyclerUtils.configure(view!!.findViewById<RecyclerView>(AppIds.ViewIds.list))
        AppBarHelper.setup(view!!.findViewById<View>(R.id.appbarlayout) as ViewGroup)
    }

    override fun setupData() {
        view!!.findViewById<RelativeLayout>(AppIds.ViewIds.selected_location_container).setOnClickListener {
            // Opens the place autocomplete picker; the chosen place arrives in onActivityResult
            try {
                // indiaBounds biases the suggestions toward that box but does not restrict them to
                // it.
                val intentBuilder = PlaceAutocomplete.IntentBuilder(2).setFilter(AutocompleteFilter.Builder().setTypeFilter(5).build()).setBoundsBias(indiaBounds)
                val intent = intentBuilder.build(activity!!)
                startActivityForResult(intent, 1009)
            } catch (e: Exception) {
            }
        }
        searchBar = SearchController()
        searchBar!!.setup(activity, view, palette, false, null, object : SearchListener() {
            override fun onQueryChanged(newText: String) {
                // Typing only passes the query to the current adapter without a new repository
                // call; closing search reloads from the repository.
                adapter?.setSearchQuery(newText)
            }

            override fun onSearchClosed() {
                loadPlaces("")
            }

            override fun onSearchOpened() {
            }
        })
    }

    private fun setupRecycler() {
        val layoutManager = LinearLayoutManager(activity)
        val scrollListener = CompaniesScrollListener(layoutManager, layoutManager)
        // A fresh adapter and layout manager are created each time the result list changes, not
        // just once.
        adapter = CompanyAdapter(activity, results, level, false, scrollListener, view)
        val recycler = view!!.findViewById<RecyclerView>(AppIds.ViewIds.list)
        recycler.layoutManager = layoutManager
        recycler.setHasFixedSize(true)
        recycler.adapter = newAdapter(adapter)
    }

    class CompaniesScrollListener(private val manager: LinearLayoutManager, manager1: LinearLayoutManager) : EndlessScrollListener(manager1) {
        override fun loadMore() {
        }
    }

    override fun refresh() {
        palette.applyGradient(view)
        palette.applyGradientWithTexts(view!!.findViewById<RelativeLayout>(AppIds.ViewIds.selected_location_container),
                Arrays.asList<TextView>(view!!.findViewById<TextView>(AppIds.ViewIds.selected_location)), ArrayList())
        view!!.findViewById<ImageView>(AppIds.ViewIds.selected_location_icon).setImageBitmap(
                ImageUtils.tintedBitmap(activity!!, R.drawable.location_black_filled, palette.secondaryColor()))
    }

    /**
     * Initial binding and pull-to-refresh both reload using the current selectedPlace.
     */
    override fun onRefresh(refreshCompleteHandler: RefreshCompleteHandler) {
        onProgressHidden()
    }

    override fun bindContent() {
        onProgressHidden()
    }

    override fun getLayoutId(): Int {
        return R.layout.category_companies
    }

    /**
     * Every caller in this class passes an empty filter string. With no place picked, latitude and
     * longitude stay null and are passed as null.
     */
    private fun loadPlaces(placeFilter: String) {
        var latitude: Double? = null
        var longitude: Double? = null
        if (selectedPlace != null) {
            latitude = selectedPlace!!.getLatLng().latitude
            longitude = selectedPlace!!.getLatLng().longitude
        }
        placesLoader!!.searchCompanies(placeFilter, latitude, longitude, null, category, object : ResultCallback<BusinessList>() {
            override fun onResult(success: Boolean, results: BusinessList) {
                // Failed calls, and results that arrive after the fragment is detached, are
                // dropped without touching the view. The list is rebuilt only when the new
                // BusinessList is not equal to the held one, but the progress indicator is hidden
                // on every success.
                if (success && isAttached) {
                    if (this@CategoryCompaniesFragment.results != results) {
                        this@CategoryCompaniesFragment.results = results
                        setupRecycler()
                    }
                    hideProgress()
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            1009 -> when (resultCode) {
                Activity.RESULT_OK -> {
                    val place = PlaceAutocomplete.getPlace(activity!!, data!!)
                    val selectedLocationView = view!!.findViewById<TextView>(AppIds.ViewIds.selected_location)
                    selectedLocationView.text = place.getName()
                    // The place is stored before loadPlaces so that the reload uses its
                    // coordinates.
                    selectedPlace = place
                    loadPlaces("")
                }

                // error result from the place picker
                2 -> {
                    Toasts.showToast(activity, "Error picking place")
                }
            }
        }
    }

    companion object {
        /**
         * Southwest corner first and northeast corner second, the order LatLngBounds takes them
         * in.
         */
        private val indiaBounds = LatLngBounds(LatLng(23.63936, 68.14712), LatLng(28.20453, 97.34466))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
