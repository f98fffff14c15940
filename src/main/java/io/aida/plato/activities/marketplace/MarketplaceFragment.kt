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
import com.google.android.gms.location.places.a_2
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds

import io.aida.plato.activities.base.StarterFragment
import io.aida.plato.ids.AppIds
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

    private var placesLoader: CompanyRepository? = null
    private lateinit var inflater: LayoutInflater
    private var searchComponent: SearchController? = null
    private var adapter: CompanyAdapter? = null
    private var selectedPlace: a_2? = null
    private var cachedData: BusinessList = BusinessList()

    companion object {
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


    override fun onProgressHidden() {
        fetchPlaces("")
    }

    private fun fetchPlaces(queryText: String) {
        var lat: Double? = null
        var lng: Double? = null
        if (selectedPlace != null) {
            lat = selectedPlace!!.c().a
            lng = selectedPlace!!.c().b
        }
        placesLoader!!.searchCompanies(queryText, lat, lng, null, null, object : ResultCallback<BusinessList>() {
            override fun onResult(success: Boolean, result: BusinessList) {
                if (success && isAttached) {
                    if (cachedData != result) {
                        cachedData = result
                        setupRecycler()
                    }
                    hideProgress()
                }
            }
        })
    }

    override fun setupViews() {

        val selectedCategoryContainer = requireView().findViewById<RelativeLayout>(AppIds.ViewIds.selected_category_container)

        selectedCategoryContainer.visibility = View.GONE
    }

    override fun setupData() {
        searchComponent = SearchController()
        searchComponent!!.attach(activity, view, themer, false, null, object : SearchListener() {
            override fun onSearchOpened() {
            }

            override fun onSearchQuery(query: String) {

                fetchPlaces(query)
            }

            override fun onSearchCleared() {
                fetchPlaces("")
            }
        })
        val selectedLocationContainer = requireView().findViewById<RelativeLayout>(AppIds.ViewIds.selected_location_container)
        selectedLocationContainer.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                try {
                    var builder = com.google.android.gms.location.places.a.a_2.a_3(2)
                            .a(AutocompleteFilter.a_2().a(5).a()).a(BOUNDS)
                    val intent = builder.a(activity!!)

                    startActivityForResult(intent, 1009)
                } catch (e: Exception) {
                }

            }
        })

        val mapBtn = requireView().findViewById<FloatingActionButton>(AppIds.ViewIds.map_btn)
        mapBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val intent = Intent(activity, CompaniesMapSearchModalActivity::class.java)
                IntentBuilder(intent)
                        .putParcelable("level", level)
                        .putString("title", "Search")
                        .apply()
                activity!!.startActivity(intent)

            }
        })
    }

    private fun setupRecycler() {
        val mLayoutManager = LinearLayoutManager(activity)
        val onScrollListener = EndlessScrollListener(mLayoutManager, mLayoutManager)
        adapter = CompanyAdapter(activity, cachedData, level, false, onScrollListener, view)
        val recyclerView = requireView().findViewById<RecyclerView>(AppIds.ViewIds.list)
        recyclerView.setLayoutManager(mLayoutManager)
        recyclerView.setHasFixedSize(true)
        recyclerView.setAdapter(wrapAdapter(adapter))

    }

    override fun refresh() {
        themer.applyGradient(view)
        val selectedLocationContainer = requireView().findViewById<RelativeLayout>(AppIds.ViewIds.selected_location_container)
        val selectedLocation = requireView().findViewById<TextView>(AppIds.ViewIds.selected_location)
        themer.applyCardAndTexts(selectedLocationContainer, Arrays.asList(selectedLocation), ArrayList<TextView>())

        val selectedCategoryContainer = requireView().findViewById<RelativeLayout>(AppIds.ViewIds.selected_category_container)
        val selectedCategory = requireView().findViewById<TextView>(AppIds.ViewIds.selected_category)

        themer.applyCardAndTexts(selectedCategoryContainer, Arrays.asList(selectedCategory), ArrayList<TextView>())

        selectedLocation.setTextColor(themer.secondaryColor)
        selectedCategory.setTextColor(themer.secondaryColor)

        requireView().findViewById<ImageView>(AppIds.ViewIds.selected_location_icon).setImageBitmap(
                ImageUtils.tint(activity!!, R.drawable.location_black_filled, themer.getSecondaryColor()))

        requireView().findViewById<ImageView>(AppIds.ViewIds.selected_category_icon).setImageBitmap(
                ImageUtils.tint(activity!!, R.drawable.featuregroup_selected, themer.getSecondaryColor()))

        val mapBtn = requireView().findViewById<FloatingActionButton>(AppIds.ViewIds.map_btn)
        mapBtn.setColorNormal(themer.getSecondaryColor())
        mapBtn.setIconDrawable(BitmapDrawable(getResources(), ImageUtils.tint(activity!!, R.drawable.mapmarker_selected, themer.getTextOnSecondaryColor())))

    }

    override fun onRefresh(refreshCompleteHandler: RefreshCompleteHandler) {
        onProgressHidden()
    }

    override fun bindContent() {

        setupRecycler()

        hideProgress()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 1009) {
            if (resultCode == Activity.RESULT_OK) {
                val place = com.google.android.gms.location.places.a.a_2.a(activity!!, data!!)


                this.requireView().findViewById<TextView>(AppIds.ViewIds.selected_location).setText(place.b());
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
