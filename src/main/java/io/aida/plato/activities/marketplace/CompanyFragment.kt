/*
 * Shows one marketplace company's detail screen. It reads the company JSON from the fragment
 * arguments, fetches a fresh copy through the company repository, then fills cards for about,
 * contact details, rating, products, documents, categories and location. Contact cards start dial,
 * email and browser intents. Favourite, message and rating actions run behind a login check, and
 * the favourite toggle looks up the locally stored favourite item to choose between its two
 * branches. The company field is the shared state: it starts as the argument copy and is replaced
 * by the fetched one before populateViews runs, so every click handler reads whichever copy is
 * current when tapped.
 */
package io.aida.plato.activities.marketplace

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.gms.maps.SupportMapFragment
import com.squareup.picasso.Picasso

import io.aida.plato.AppPreferences
import io.aida.plato.activities.base.StarterFragment
import io.aida.plato.activities.exhibitors.BrochureAdapter
import io.aida.plato.activities.exhibitors.ProductThumbnailAdapter
import io.aida.plato.resources.AppIds.ViewIds
import io.aida.plato.components.aspectviews.AspectImageView
import io.aida.plato.components.aspectviews.CoverImageView
import io.aida.plato.model.App
import io.aida.plato.model.Business
import io.aida.plato.model.CategoryList
import io.aida.plato.model.CompanyUser
import io.aida.plato.model.DocumentList
import io.aida.plato.model.Gallery2
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R
import io.aida.plato.repository2.CompanyRepository
import io.aida.plato.repository2.FavouriteCompanyRepository
import io.aida.plato.repository2.OrganisationService
import io.aida.plato.repository2.ResultCallback
import io.aida.plato.util.Action
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.LoginGuard
import io.aida.plato.util.StringUtils
import io.aida.plato.util.Toasts
import io.aida.plato.util.json.JsonBuilder
import io.aida.plato.util.json.JsonParser

/**
 * Styling and static labels are applied in refresh, while company data is bound in populateViews;
 * the two overlap on four label views, and whichever runs last sets their text.
 */
class CompanyFragment : StarterFragment() {

    override fun getLayoutId(): Int {
        return R.layout.company
    }

    /**
     * Set in onCreate from the "company" argument and replaced only by a successful fetch in
     * onProgressHidden; handlers read it lazily at tap time.
     */
    private lateinit var company: Business
    /**
     * Null until setupViews runs; showMapAt dereferences it with !!, so setupViews must have run
     * before a map is shown.
     */
    private var mapFragment: SupportMapFragment? = null
    /**
     * Both bookmark bitmaps are tinted with the palette's secondary colour in setupViews; the
     * outline one marks "not favourite" and the filled one marks "favourite".
     */
    private var filledBookmark: Bitmap? = null
    private var bookmark: Bitmap? = null
    private lateinit var favouriteStore: FavouriteCompanyRepository
    private lateinit var companyLoader: CompanyRepository
    /**
     * May be null if current() returns null; populateViews dereferences it only when the company
     * has no logo URL of its own.
     */
    private var organisation: App? = null

    /**
     * Requires a "company" argument holding a JSON string; arguments!! throws if the fragment was
     * created without a bundle. Both repositories and the organisation lookup are built from the
     * same activity and level.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments!!
        company = Business(JsonParser.parse(args.getString("company")))
        favouriteStore = FavouriteCompanyRepository(activity, level)
        companyLoader = CompanyRepository(activity, level)
        organisation = OrganisationService(activity, level).current()
    }

    /**
     * Fetches the company by the id from the argument copy. On success it swaps in the fetched
     * object, binds it and hides progress; on failure it only toasts, leaving progress visible.
     * The isAttached check drops the result if the fragment left its activity while the request
     * was pending, so view!! is never reached on a detached fragment.
     */
    override fun onProgressHidden() {
        companyLoader.getCompany(company.id, object: ResultCallback<Business>() {
            override fun onResult(success: Boolean, data: Business) {
                if (isAttached) {
                    if (success) {
                        company = data
                        populateViews()
                        hideProgress()
                    } else {
                        Toasts.showToast(activity, "Unable to fetch company")
                    }
                }
            }
        })
    }

    /**
     * Tinted bitmaps are built here so the favourite handlers and populateViews can use them
     * later.
     */
    override fun setupViews() {
        bookmark = ImageUtils.tintedBitmap(activity!!, R.drawable.bookmark, palette.secondaryColor())
        filledBookmark = ImageUtils.tintedBitmap(activity!!, R.drawable.bookmark_filled, palette.secondaryColor())
        // An existing map fragment is reused if the child manager already holds one, for example
        // after recreation, so a second map is not stacked into the same container; commit()
        // applies the replace asynchronously.
        var mf = childFragmentManager.findFragmentById(R.id.map_container) as SupportMapFragment?
        if (mf == null) {
            mf = SupportMapFragment.newInstance()
            childFragmentManager.beginTransaction().replace(R.id.map_container, mf).commit()
        }
        mapFragment = mf
        view!!.findViewById<RecyclerView>(ViewIds.list).visibility = View.GONE
    }

    /**
     * Every listener captures the field, not a value, so taps after the fetch use the refreshed
     * company.
     */
    override fun setupData() {
        view!!.findViewById<RelativeLayout>(ViewIds.phone_card).setOnClickListener {
            // ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
            val callIntent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:${company.phone}"))
            activity!!.startActivity(callIntent)
        }

        view!!.findViewById<RelativeLayout>(ViewIds.email_card).setOnClickListener {

            // Because Intent.setType clears a previously set data URI, the recipient reaches the
            // mail app through EXTRA_EMAIL rather than the mailto URI.
            val emailIntent = Intent(Intent.ACTION_SEND)
                    .setData(Uri.parse("mailto:${company.email}")).setType("message/rfc822")
            // The builder wraps the same emailIntent instance that is started below, so the extras
            // go out with it.
            IntentBuilder(emailIntent)
                    .putStringArray(Intent.EXTRA_EMAIL, arrayOf(company.email))
                    .putString(Intent.EXTRA_SUBJECT, "")
                    .putString(Intent.EXTRA_TEXT, "")
                    .apply()
            activity!!.startActivity(emailIntent)
        }

        view!!.findViewById<RelativeLayout>(ViewIds.web_card).setOnClickListener {
            var url = company.web
            // Addresses without an http(s) scheme get "http://" in front
            if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
                url = "http://" + company.web
            }
            val openWeb = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            // Started through the fragment itself, while the other handlers go through activity!!.
            startActivity(openWeb)
        }

        // The login check comes first. Then a favourite item found in the local store by company
        // id selects the "remove" branch, and no item selects the "create" branch.
        view!!.findViewById<ImageView>(ViewIds.favourite).setOnClickListener {
            LoginGuard.runOrPromptLogin(activity, level, object: Action {
                override fun execute() {
                    val item = favouriteStore.getItem(company.id)
                    if (item != null) {
                        // The icon and toast change only on success while attached; a failed call
                        // leaves the icon as it was, with no message.
                        favouriteStore.updateAndCache(item, object: ResultCallback<String>() {
                            override fun onResult(success: Boolean, data: String) {
                                if (isAttached && success) {
                                    Toasts.showAltToast(activity, "Removed from Favourites")
                                    view!!.findViewById<ImageView>(ViewIds.favourite).setImageBitmap(bookmark)
                                }
                            }
                        })
                    } else {
                        // The new favourite links this company id to the attendee identity stored
                        // for the current level.
                        val params = JsonBuilder().put("company_id", company.id).
                                put("user_id", AppPreferences.getAttendeeIdentity(activity!!, level) ).build()
                        val companyUser = CompanyUser(params)
                        favouriteStore.createAndCache(companyUser, object : ResultCallback<String>() {
                            override fun onResult(success: Boolean, data: String) {
                                if (isAttached && success) {
                                    view!!.findViewById<ImageView>(ViewIds.favourite).setImageBitmap(filledBookmark)
                                    Toasts.showAltToast(activity, "Marked as Favourite")
                                }
                            }
                        })
                    }
                }
            })
        }
        // The company travels as its toString() text under the same "company" key that onCreate
        // parses, together with the level.
        view!!.findViewById<Button>(ViewIds.send).setOnClickListener {
            LoginGuard.runOrPromptLogin(activity, level, object: Action {
                override fun execute() {
                    val intent = Intent(activity, CompanyMessagesModalActivity::class.java)
                    IntentBuilder(intent)
                        .putParcelable("level", level)
                        .putString("company",  company.toString())
                        .apply()
                    activity!!.startActivity(intent)
                }
            })
        }
        // Same payload as the message screen, also behind the login check.
        view!!.findViewById<Button>(ViewIds.add_rating).setOnClickListener {
            LoginGuard.runOrPromptLogin(activity, level, object : Action {
                override fun execute() {
                    val intent = Intent(activity, NewCompanyRatingModalActivity::class.java)
                    IntentBuilder(intent)
                            .putParcelable("level", level)
                            .putString("company",  company.toString())
                            .apply()
                    activity!!.startActivity(intent)
                }
            })
        }
        // Unlike sending a message or adding a rating, viewing ratings needs no login.
        view!!.findViewById<RelativeLayout>(ViewIds.show_ratings).setOnClickListener {
            val intent = Intent(activity, CompanyRatingsModalActivity::class.java)
            IntentBuilder(intent)
                    .putParcelable("level", level)
                    .putString("company",  company.toString())
                    .apply()
            activity!!.startActivity(intent)
        }
    }

    /**
     * Applies only theme colours, tinted icons and label text; no company data is read here. It
     * can run again without rebinding data.
     */
    override fun refresh() {
        palette.applyGradient(view)
        palette.applyCardAndTexts(view?.findViewById<LinearLayout>(ViewIds.card),
                listOf(view!!.findViewById<TextView>(ViewIds.title)!!), ArrayList<TextView>())
        palette.applyCardAndTexts(view?.findViewById<RelativeLayout>(ViewIds.email_card),
                listOf(view!!.findViewById<TextView>(ViewIds.email)!!), ArrayList<TextView>())
        palette.applyCardAndTexts(view?.findViewById<RelativeLayout>(ViewIds.phone_card),
                listOf<TextView>(view!!.findViewById<TextView>(ViewIds.phone)!!), ArrayList<TextView>())
        palette.applyCardAndTexts(view?.findViewById<RelativeLayout>(ViewIds.about_card),
                listOf(view?.findViewById<TextView>(ViewIds.about_label), view?.findViewById<TextView>(ViewIds.about) ), ArrayList<TextView>())
        palette.applyCardAndTexts(view?.findViewById<RelativeLayout>(ViewIds.web_card),
                listOf<TextView>(view!!.findViewById<TextView>(ViewIds.web)!!), ArrayList<TextView>())
        palette.applyCardAndTexts(view?.findViewById<RelativeLayout>(ViewIds.products_card),
                listOf(view!!.findViewById<TextView>(ViewIds.products_label)!!), ArrayList<TextView>())
        palette.applyCardAndTexts(view?.findViewById<RelativeLayout>(ViewIds.documents_card),
                listOf(view!!.findViewById<TextView>(ViewIds.documents_label)!!), ArrayList<TextView>())
        palette.applyCardAndTexts(view?.findViewById<RelativeLayout>(ViewIds.location_card),
                listOf<TextView>(view!!.findViewById<TextView>(ViewIds.selected_location_address)!!), ArrayList<TextView>())
        palette.applyCardColor(view?.findViewById<RelativeLayout>(ViewIds.categories_card))

        palette.applyCardAndTexts(view?.findViewById<LinearLayout>(ViewIds.rating_detail_card),
                listOf(view?.findViewById<TextView>(ViewIds.rating_detail_text),
                        view?.findViewById<TextView>(ViewIds.rating_detail_description),
                        view?.findViewById<TextView>(ViewIds.rating_detail_callout),
                        view?.findViewById<TextView>(ViewIds.rating_detail_sub_callout),
                        view?.findViewById<TextView>(ViewIds.see_reviews)), ArrayList())

        // The categories card gets only a card colour above, and its label is coloured here
        // together with the location label.
        palette.applyCardTexts(listOf(view?.findViewById<TextView>(ViewIds.categories_label),
                view?.findViewById<TextView>(ViewIds.select_location_label)))

        palette.applySecondaryButtons(listOf(view?.findViewById<Button>(ViewIds.send),
                view?.findViewById<Button>(ViewIds.add_rating)))


        view!!.findViewById<TextView>(ViewIds.email_label).setTextColor(palette.secondaryColor())
        view!!.findViewById<TextView>(ViewIds.web_label).setTextColor(palette.secondaryColor())
        view!!.findViewById<TextView>(ViewIds.phone_label).setTextColor(palette.secondaryColor())

        // Icons are re-tinted from their drawables on every call, so a palette change reaches
        // them.
        view!!.findViewById<ImageView>(ViewIds.phone_icon).setImageBitmap(
                ImageUtils.tintedBitmap(activity!!, R.drawable.phone_black_filled, palette.secondaryColor()))

        view!!.findViewById<ImageView>(ViewIds.email_icon).setImageBitmap(
                ImageUtils.tintedBitmap(activity!!, R.drawable.email_black_filled, palette.secondaryColor()))

        view!!.findViewById<ImageView>(ViewIds.web_icon).setImageBitmap(
                ImageUtils.tintedBitmap(activity!!, R.drawable.open_web_black_filled, palette.secondaryColor()))

        view!!.findViewById<View>(ViewIds.card_separator_web).setBackgroundColor(palette.textOnCardColor())
        view!!.findViewById<View>(ViewIds.card_separator_phone).setBackgroundColor(palette.textOnCardColor())
        view!!.findViewById<View>(ViewIds.card_separator_about).setBackgroundColor(palette.textOnCardColor())
        view!!.findViewById<View>(ViewIds.card_separator_email).setBackgroundColor(palette.textOnCardColor())
        view!!.findViewById<View>(ViewIds.card_separator_products).setBackgroundColor(palette.textOnCardColor())

        view!!.findViewById<View>(ViewIds.card_separator_rating_detail).setBackgroundColor(palette.textOnCardColor())
        view!!.findViewById<View>(ViewIds.card_separator_rating_detail_inside).setBackgroundColor(palette.textOnCardColor())

        view!!.findViewById<TextView>(ViewIds.see_reviews).setTextColor(palette.secondaryColor())

        // Both rating badges use the same fallback colour pair, so the small badge and the detail
        // badge match.
        view!!.findViewById<TextView>(ViewIds.rating_text).setBackgroundColor(palette.fallbackColor3())
        view!!.findViewById<TextView>(ViewIds.rating_text).setTextColor(palette.fallbackColor1())

        view!!.findViewById<TextView>(ViewIds.rating_detail_text).setBackgroundColor(palette.fallbackColor3())
        view!!.findViewById<TextView>(ViewIds.rating_detail_text).setTextColor(palette.fallbackColor1())

        // The about, email, phone and web labels set here are overwritten by the global.labels
        // strings when populateViews runs later.
        view!!.findViewById<TextView>(ViewIds.about_label).text = strings.getString("marketplace.company.labels.about")
        view!!.findViewById<TextView>(ViewIds.products_label).text = strings.getString("marketplace.company.labels.images")
        view!!.findViewById<TextView>(ViewIds.documents_label).text = strings.getString("marketplace.company.labels.documents")
        view!!.findViewById<TextView>(ViewIds.email_label).text = strings.getString("marketplace.company.labels.email")
        view!!.findViewById<TextView>(ViewIds.phone_label).text = strings.getString("marketplace.company.labels.phone")
        view!!.findViewById<TextView>(ViewIds.web_label).text = strings.getString("marketplace.company.labels.web")
        view!!.findViewById<TextView>(ViewIds.categories_label).text = strings.getString("marketplace.company.labels.categories")
        view!!.findViewById<TextView>(ViewIds.select_location_label).text = strings.getString("marketplace.company.labels.location")

        view!!.findViewById<TextView>(ViewIds.see_reviews).text = strings.getString("marketplace.company.actions.see_reviews")
        view!!.findViewById<TextView>(ViewIds.rating_detail_callout).text = strings.getString("marketplace.company.labels.rating_details_callout")
        view!!.findViewById<TextView>(ViewIds.rating_detail_sub_callout).text = strings.getString("marketplace.company.labels.rating_details_sub_callout")

        view!!.findViewById<Button>(ViewIds.send).text = strings.getString("marketplace.company.actions.send_message")
        view!!.findViewById<Button>(ViewIds.add_rating).text = strings.getString("marketplace.company.actions.add_rating")

    }

    /**
     * Each call builds a new horizontal layout manager and adapter, replacing any earlier ones, so
     * rebinding does not stack adapters.
     */
    private fun setupProductsList(album: Gallery2) {
        val layoutManager = LinearLayoutManager(activity, LinearLayout.HORIZONTAL, false)
        val adapter = ProductThumbnailAdapter(activity, album, level)
        view!!.findViewById<RecyclerView>(ViewIds.products_list).layoutManager = layoutManager
        view!!.findViewById<RecyclerView>(ViewIds.products_list).adapter = newAdapter(adapter)
    }

    /**
     * Same pattern as the products list, using the brochure adapter over the company's documents.
     */
    private fun setupDocumentsList(documents: DocumentList) {
        val layoutManager = LinearLayoutManager(activity, LinearLayout.HORIZONTAL, false)
        val adapter = BrochureAdapter(activity, documents, level)
        view!!.findViewById<RecyclerView>(ViewIds.documents_list).layoutManager = layoutManager
        view!!.findViewById<RecyclerView>(ViewIds.documents_list).adapter = newAdapter(adapter)
    }

    /**
     * Category pills are laid out by a flexbox layout manager instead of a linear one.
     */
    private fun setupCategoriesList(categories: CategoryList) {
        val flexboxLayoutManager = FlexboxLayoutManager()
        flexboxLayoutManager.setFlexWrap(1)
        val adapter = CategoryPillAdapter(activity, categories, level, false)
        view!!.findViewById<RecyclerView>(ViewIds.categories_list).layoutManager = flexboxLayoutManager
        view!!.findViewById<RecyclerView>(ViewIds.categories_list).adapter = newAdapter(adapter)
    }

    /**
     * Binding content starts the same fetch as onProgressHidden, so both entry points end in
     * populateViews.
     */
    override fun bindContent() {
        onProgressHidden()
    }

    /**
     * Requires a non-null view; it is called only from the fetch callback after the isAttached
     * check. Products, documents and categories set both GONE and VISIBLE, so they follow the
     * current company on a rebind.
     */
    private fun populateViews() {
        view!!.findViewById<TextView>(ViewIds.title).setText(company.name)
        view!!.findViewById<TextView>(ViewIds.rating_text).setText(company.ratingLabel)
        view!!.findViewById<TextView>(ViewIds.rating_detail_text).setText(company.ratingLabel)
        view!!.findViewById<TextView>(ViewIds.rating_detail_description).setText(company.reviewCountLabel)
        // The cover view is shown only when the cover has at least one image. With zero images it
        // is removed from layout.
        if (company.cover.images.size > 0) {
            view!!.findViewById<CoverImageView>(ViewIds.cover_image).visibility = View.VISIBLE
            view!!.findViewById<CoverImageView>(ViewIds.cover_image).setCover(company.cover)
        } else {
            view!!.findViewById<CoverImageView>(ViewIds.cover_image).visibility = View.GONE
        }

        // A missing company logo falls back to the organisation's store logo. This path throws if
        // organisation is null.
        if (StringUtils.isNotEmpty(company.logoUrl)) {
            Picasso.get().load(company.logoUrl).into(view?.findViewById<AspectImageView>(ViewIds.logo_image))
        } else {
            Picasso.get().load(organisation!!.storeConfig.logoUrl).into(view?.findViewById<AspectImageView>(ViewIds.logo_image))
        }

        if (StringUtils.isNotEmpty(company.about)) {
            view!!.findViewById<TextView>(ViewIds.about).text = company.about
        } else {
            view!!.findViewById<RelativeLayout>(ViewIds.about_card).visibility = View.GONE
        }

        if (StringUtils.isEmpty(company.email)) {
            view!!.findViewById<RelativeLayout>(ViewIds.email_card).visibility = View.GONE
        } else {
            view!!.findViewById<TextView>(ViewIds.email).text = company.email
        }

        if (StringUtils.isEmpty(company.phone)) {
            view!!.findViewById<RelativeLayout>(ViewIds.phone_card).visibility = View.GONE
        } else {
            view!!.findViewById<TextView>(ViewIds.phone).text = company.phone
        }

        if (StringUtils.isEmpty(company.web)) {
            view!!.findViewById<RelativeLayout>(ViewIds.web_card).visibility = View.GONE
        } else {
            view!!.findViewById<TextView>(ViewIds.web).text = company.web
        }

        // These strings replace the marketplace labels that refresh put on the same four views.
        view!!.findViewById<TextView>(ViewIds.about_label).text = strings!!.get("global.labels.about")
        view!!.findViewById<TextView>(ViewIds.email_label).text = strings!!.get("global.labels.email")
        view!!.findViewById<TextView>(ViewIds.phone_label).text = strings!!.get("global.labels.phone")
        view!!.findViewById<TextView>(ViewIds.web_label).text = strings!!.get("global.labels.web")

        // The favourite icon state is set only for a logged-in user, from the locally stored item.
        // Otherwise the icon keeps whatever image it already has.
        LoginGuard.runIfLoggedIn(activity, level, object: Action {
            override fun execute() {
                val favourite = favouriteStore.getItem(company.id)
                if (favourite != null) {
                    view!!.findViewById<ImageView>(ViewIds.favourite).setImageBitmap(filledBookmark)
                } else {
                    view!!.findViewById<ImageView>(ViewIds.favourite).setImageBitmap(bookmark)
                }
            }
        })


        // Zero gallery items hides the products card; any other count shows it and rebuilds its
        // list.
        if (company.products.getGalleryItems().size == 0) {
            view!!.findViewById<RelativeLayout>(ViewIds.products_card).visibility = View.GONE
        } else {
            view!!.findViewById<RelativeLayout>(ViewIds.products_card).visibility = View.VISIBLE
            setupProductsList(company.products)
        }

        if (company.documents.size == 0) {
            view!!.findViewById<RelativeLayout>(ViewIds.documents_card).visibility = View.GONE
        } else {
            view!!.findViewById<RelativeLayout>(ViewIds.documents_card).visibility = View.VISIBLE
            setupDocumentsList(company.documents)
        }

        if (company.categories.size == 0) {
            view!!.findViewById<RelativeLayout>(ViewIds.categories_card).visibility = View.GONE
        } else {
            view!!.findViewById<RelativeLayout>(ViewIds.categories_card).visibility = View.VISIBLE
            setupCategoriesList(company.categories)
        }


        // The card is hidden first, and either an address or a full coordinate pair turns it back
        // on. For example, an empty address with both coordinates shows the card with only the
        // map. An address with a null longitude shows the card with only the address and hides the
        // map container.
        view!!.findViewById<RelativeLayout>(ViewIds.location_card).visibility = View.GONE
        if (StringUtils.isNotEmpty(company.address)) {
            view!!.findViewById<RelativeLayout>(ViewIds.location_card).visibility = View.VISIBLE
            view!!.findViewById<TextView>(ViewIds.selected_location_address).visibility = View.VISIBLE
            view!!.findViewById<TextView>(ViewIds.selected_location_address).text = company.address
        }
        // Both coordinates must be non-null; one alone hides the map container.
        if (company.latitude != null && company.longitude != null) {
            view!!.findViewById<RelativeLayout>(ViewIds.location_card).visibility = View.VISIBLE
            // The map is shown after a delay, only if the fragment is still attached
            Handler().postDelayed(
                    { if (isAttached()) { showMapAt(company.latitude, company.longitude) } }, 1000)
        } else {
            view!!.findViewById<RelativeLayout>(ViewIds.map_container).visibility = View.GONE
        }
    }

    /**
     * Shows the map container, then requests the map asynchronously with a callback built from the
     * same coordinates. Tapping the container opens a maps directions URL whose query is "daddr="
     * plus latitude, a comma and longitude; for example, 12.5 and 77.6 give "daddr=12.5,77.6".
     */
    private fun showMapAt(latitude: Double?, longitude: Double?) {
        view!!.findViewById<RelativeLayout>(ViewIds.map_container).visibility = View.VISIBLE
        view!!.findViewById<RelativeLayout>(ViewIds.map_container).setOnClickListener {
            val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://maps.google.com/maps?daddr=$latitude,$longitude")
            )
            startActivity(intent)
        }

        // mapFragment!! relies on setupViews having assigned it before this delayed call runs.
        mapFragment!!.getMapAsync(MapReadyCallback(latitude, longitude) )
    }

    /**
     * Adds nothing to the base teardown; the pending delayed map post is not cancelled here and
     * relies on its own isAttached check.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
