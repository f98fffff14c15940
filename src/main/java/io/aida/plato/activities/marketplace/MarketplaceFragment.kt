/*
 * Lists companies from a CompanyRepository search, narrowed by the search box text and an optional
 * place picked through Places autocomplete. Every search path goes through fetchPlaces: the first
 * load, pull-to-refresh and closing the search all pass an empty query, while query changes pass
 * the typed text. Each search sends the chosen place's coordinates if one is set. A successful
 * result is kept in cachedData, and the list is rebuilt only when it differs from the cached one.
 * A place pick returns through onActivityResult under request code 1009, which stores the place
 * and searches again; the map button opens the map search activity instead.
 */
package io.aida.plato.activities.marketplace

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.android.gms.location.places.AutocompleteFilter
import com.google.android.gms.location.places.Place
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds

import io.aida.plato.activities.base.StarterFragment
import io.aida.plato.resources.AppIds
import io.aida.plato.components.floatingactionbutton.FloatingActionButton
import io.aida.plato.components.refresh.RefreshCompleteHandler
import io.aida.plato.components.search.SearchController
import io.aida.plato.components.search.SearchListener
import io.aida.plato.model.BusinessList
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R
import io.aida.plato.repository2.CompanyRepository
import io.aida.plato.repository2.ResultCallback
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.Toasts

import java.util.Arrays

class MarketplaceFragment : StarterFragment() {

    /**
     * Created in onCreate; fetchPlaces dereferences it with !!, so no search may run before
     * onCreate.
     */
    private var placesLoader: CompanyRepository? = null
    private lateinit var inflater: LayoutInflater
    private var searchComponent: SearchController? = null
    private var adapter: CompanyAdapter? = null
    /**
     * Set only from an autocomplete result; while it is null, searches send null coordinates.
     */
    private var selectedPlace: Place? = null
    /**
     * Starts as an empty BusinessList, so bindContent can build the list before any search has
     * returned.
     */
    private var cachedData: BusinessList = BusinessList()

    companion object {
        // Biases autocomplete suggestions to this rectangle, given as southwest then northeast
        // corner, as the LatLngBounds constructor expects.
        private val BOUNDS = LatLngBounds(LatLng(23.63936, 68.14712), LatLng(28.20453, 97.34466))
    }


    override fun getLayoutId(): Int {
        return R.layout.companies_search
    }

    class EndlessScrollListener(private val manager: LinearLayoutManager, linearLayoutManager: LinearLayoutManager) : io.aida.plato.components.feed.EndlessScrollListener(linearLayoutManager) {
        override fun loadMore() {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        placesLoader = CompanyRepository(activity, level)


        inflater = activity!!.getLayoutInflater()
    }


    /**
     * First load: an empty query, which still uses the selected place if there is one.
     */
    override fun onProgressHidden() {
        fetchPlaces("")
    }

    private fun fetchPlaces(queryText: String) {
        var lat: Double? = null
        var lng: Double? = null
        if (selectedPlace != null) {
            lat = selectedPlace!!.getLatLng().latitude
            lng = selectedPlace!!.getLatLng().longitude
        }
        // Results that fail, or that arrive after the fragment is detached, are dropped, so no
        // views are touched once it is gone.
        placesLoader!!.searchCompanies(queryText, lat, lng, null, null, object : ResultCallback<BusinessList>() {
            override fun onResult(success: Boolean, result: BusinessList) {
                if (success && isAttached) {
                    // The != calls BusinessList.equals, so whether a matching result skips the
                    // rebuild depends on that equals.
                    if (cachedData != result) {
                        cachedData = result
                        setupRecycler()
                    }
                    // Progress is hidden on every successful result, including ones that leave the
                    // list unchanged.
                    hideProgress()
                }
            }
        })
    }

    override fun setupViews() {

        val selectedCategoryContainer = requireView().findViewById<RelativeLayout>(AppIds.ViewIds.selected_category_container)

        // The category chip stays hidden, though refresh still styles it.
        selectedCategoryContainer.visibility = View.GONE
    }

    override fun setupData() {
        searchComponent = SearchController()
        searchComponent!!.setup(activity, view, palette, false, null, object : SearchListener() {
            override fun onSearchOpened() {
            }

            // Each change sends its own request, and results are applied in the order they arrive.
            override fun onQueryChanged(query: String) {

                fetchPlaces(query)
            }

            // Closing search clears only the text filter; the selected place stays in effect.
            override fun onSearchClosed() {
                fetchPlaces("")
            }
        })
        val selectedLocationContainer = requireView().findViewById<RelativeLayout>(AppIds.ViewIds.selected_location_container)
        selectedLocationContainer.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                try {
                    var builder = com.google.android.gms.location.places.ui.PlaceAutocomplete.IntentBuilder(2)
                            .setFilter(AutocompleteFilter.Builder().setTypeFilter(5).build()).setBoundsBias(BOUNDS)
                    val intent = builder.build(activity!!)

                    // 1009 must match the check in onActivityResult, or the picked place is never
                    // read.
                    startActivityForResult(intent, 1009)
                } catch (e: Exception) {
                }

            }
        })

        val mapBtn = requireView().findViewById<FloatingActionButton>(AppIds.ViewIds.map_btn)
        mapBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val intent = Intent(activity, CompaniesMapSearchModalActivity::class.java)
                // The map activity gets the same level and a fixed title through these extras.
                IntentBuilder(intent)
                        .putParcelable("level", level)
                        .putString("title", "Search")
                        .apply()
                activity!!.startActivity(intent)

            }
        })
    }

    /**
     * Each call makes a new layout manager and adapter from the current cachedData, replacing
     * whatever the list showed before.
     */
    private fun setupRecycler() {
        val mLayoutManager = LinearLayoutManager(activity)
        val onScrollListener = EndlessScrollListener(mLayoutManager, mLayoutManager)
        adapter = CompanyAdapter(activity, cachedData, level, false, onScrollListener, view)
        val recyclerView = requireView().findViewById<RecyclerView>(AppIds.ViewIds.list)
        recyclerView.setLayoutManager(mLayoutManager)
        recyclerView.setHasFixedSize(true)
        recyclerView.setAdapter(newAdapter(adapter))

    }

    override fun refresh() {
        // Reapplies palette colors to the background, both chips, their icons and the map button;
        // it reads views, so the view must exist.
        palette.applyGradient(view)
        val selectedLocationContainer = requireView().findViewById<RelativeLayout>(AppIds.ViewIds.selected_location_container)
        val selectedLocation = requireView().findViewById<TextView>(AppIds.ViewIds.selected_location)
        palette.applyCardAndTexts(selectedLocationContainer, Arrays.asList(selectedLocation), ArrayList<TextView>())

        val selectedCategoryContainer = requireView().findViewById<RelativeLayout>(AppIds.ViewIds.selected_category_container)
        val selectedCategory = requireView().findViewById<TextView>(AppIds.ViewIds.selected_category)

        palette.applyCardAndTexts(selectedCategoryContainer, Arrays.asList(selectedCategory), ArrayList<TextView>())

        selectedLocation.setTextColor(palette.secondaryColor())
        selectedCategory.setTextColor(palette.secondaryColor())

        requireView().findViewById<ImageView>(AppIds.ViewIds.selected_location_icon).setImageBitmap(
                ImageUtils.tintedBitmap(activity!!, R.drawable.location_black_filled, palette.secondaryColor()))

        requireView().findViewById<ImageView>(AppIds.ViewIds.selected_category_icon).setImageBitmap(
                ImageUtils.tintedBitmap(activity!!, R.drawable.featuregroup_selected, palette.secondaryColor()))

        val mapBtn = requireView().findViewById<FloatingActionButton>(AppIds.ViewIds.map_btn)
        mapBtn.setColorNormal(palette.secondaryColor())
        mapBtn.setIconDrawable(BitmapDrawable(getResources(), ImageUtils.tintedBitmap(activity!!, R.drawable.mapmarker_selected, palette.textOnSecondaryColor())))

    }

    /**
     * Pull-to-refresh reloads just like the first load.
     */
    override fun onRefresh(refreshCompleteHandler: RefreshCompleteHandler) {
        onProgressHidden()
    }

    /**
     * Shows whatever cachedData holds now (at first an empty list), and a later search replaces
     * it.
     */
    override fun bindContent() {

        setupRecycler()

        hideProgress()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 1009) {
            if (resultCode == Activity.RESULT_OK) {
                // On RESULT_OK the data intent must be present, or the !! throws.
                val place = com.google.android.gms.location.places.ui.PlaceAutocomplete.getPlace(activity!!, data!!)


                this.requireView().findViewById<TextView>(AppIds.ViewIds.selected_location).setText(place.getName());
                // Stored before the search so that fetchPlaces reads the new coordinates.
                selectedPlace = place
                fetchPlaces("")
            } else if (resultCode == 2) {
                Toasts.showToast(activity, "Error picking place")
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
