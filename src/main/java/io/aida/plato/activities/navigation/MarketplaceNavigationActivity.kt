/*
 * Runs a marketplace screen with a side drawer. Drawer rows, toolbar buttons and the account
 * header either open modal search activities or put a fragment into content_frame. Fragments are
 * cached in fragmentMap by tag and are hidden or shown rather than replaced, and currentFragment
 * tracks the visible one so onResume can reload it. refresh() themes the toolbar, drawer and icons
 * from palette. routeToLevel() either resets this screen in place or hands off to another home
 * activity. Most rows run through LoginGuard.runOrPromptLogin, and a missing feature sends the
 * user to FirstTimeDownloadActivity and finishes this screen.
 */
package io.aida.plato.activities.navigation

import agency.tango.android.avatarview.views.AvatarView
import android.annotation.TargetApi
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.v4.widget.DrawerLayout
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.crashlytics.android.Crashlytics
import io.aida.plato.AppConfig
import io.aida.plato.resources.AppIds
import io.aida.plato.activities.base.StarterFragment
import io.aida.plato.activities.login.LevelHolderF
import io.aida.plato.activities.marketplace.CategoriesSearchModalActivity
import io.aida.plato.activities.marketplace.CompaniesFragment
import io.aida.plato.activities.marketplace.CompaniesSearchModalActivity
import io.aida.plato.activities.marketplace.ComingSoonFragment
import io.aida.plato.activities.marketplace.CompanyMessagesFragment
import io.aida.plato.activities.marketplace.MyCompaniesFragment
import io.aida.plato.activities.splash.FirstTimeDownloadActivity
import io.aida.plato.components.aspectviews.CoverImageView
import io.aida.plato.components.fragments.FeatureFragmentFactory2
import io.aida.plato.model.App
import io.aida.plato.model.FeatureItemList
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R
import io.aida.plato.repository2.UserApiClient
import io.aida.plato.util.Action
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.LoginGuard
import io.aida.plato.util.avatar.AvatarLoader

class MarketplaceNavigationActivity : BaseNavigationActivity() {

    /**
     * Maps a tag (a menu key such as "favourites", or a feature id) to the fragment added under
     * it. Entries are only put with non-null fragments, which is what the !! in the hide and
     * remove loops relies on. The map is emptied only all at once, in routeToLevel.
     */
    private val fragmentMap: HashMap<String, StarterFragment?> = HashMap()
    /**
     * Toolbar drawer-toggle icon tinted in refresh(). The drawer listener swaps it with backIcon,
     * and it stays null until refresh() has run.
     */
    private var hamburgerIcon: Bitmap? = null
    private var backIcon: Bitmap? = null
    /**
     * A new loader is created on each logged-in call to loadOrganisation.
     */
    private var avatarLoader: AvatarLoader? = null
    /**
     * The fragment most recently made visible by showFragmentWithTitle. It is set only inside the
     * delayed runnable, so it is still null right after the first navigation call, and
     * routeToLevel resets it.
     */
    var currentFragment: StarterFragment? = null

    /**
     * Intentionally empty; view wiring for this screen is done in setupData and refresh.
     */
    override fun setupViews() {

    }

    public override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        // The layout must be set before syncData so that any later findViewById lookups resolve.
        setContentView(R.layout.navigation_marketplace)

        syncData()

    }

    override fun onResume() {

        super.onResume()

        // Re-runs load() on the visible fragment each time the activity returns to the foreground;
        // this is skipped until a delayed show has completed.
        if (currentFragment != null) {
            currentFragment!!.load()
        }
    }

    /**
     * Fills the drawer header, shows the MarketplaceHome feature through loadOrganisation, and
     * wires every click target. The promotions and settings rows still get click handlers below
     * but are hidden here first, so users cannot reach them.
     */
    override fun setupData() {

        val organisation = dataService.current()

        loadOrganisation(organisation)

        var mainHeaderView = findViewById(AppIds.ViewIds.promotions_container) as LinearLayout

        mainHeaderView.visibility = View.GONE

        mainHeaderView = findViewById(AppIds.ViewIds.settings_container) as LinearLayout

        mainHeaderView.visibility = View.GONE

        // The left toolbar button toggles the drawer; its icon is kept in sync by the listener
        // registered next.
        findViewById<View>(AppIds.ViewIds.left).setOnClickListener {

            val drawerLayout = findViewById(AppIds.ViewIds.drawer_layout) as android.support.v4.widget.DrawerLayout
            val leftDrawer = findViewById(AppIds.ViewIds.left_drawer) as RelativeLayout

            if (drawerLayout.isDrawerOpen(leftDrawer))
                drawerLayout.closeDrawer(leftDrawer)
            else {
                drawerLayout.openDrawer(leftDrawer)
            }
        }

        (findViewById(AppIds.ViewIds.drawer_layout) as android.support.v4.widget.DrawerLayout).addDrawerListener(object : android.support.v4.widget.DrawerLayout.DrawerListener {

            // A closed drawer shows the hamburger icon and an open one shows the back arrow, both
            // tinted in refresh().
            override fun onDrawerClosed(drawerView: View) {
                (findViewById(AppIds.ViewIds.left) as ImageView).setImageBitmap(hamburgerIcon)
            }

            override fun onDrawerOpened(drawerView: View) {

                (findViewById(AppIds.ViewIds.left) as ImageView).setImageBitmap(backIcon)

            }

            override fun onDrawerStateChanged(i: Int) {
            }

            override fun onDrawerSlide(view: View, v: Float) {

            }
        })

        var containerView = findViewById(AppIds.ViewIds.logout_container) as LinearLayout

        containerView.setOnClickListener {

            // Tapping logout only posts a LevelHolderF for the current level on the default
            // EventBus; this class takes no further action.
            de.greenrobot.event.EventBus.getDefault().post(LevelHolderF(level))

        }

        var imageView = findViewById(AppIds.ViewIds.categories) as ImageView

        imageView.setOnClickListener {

            // The categories and search buttons open modal activities and pass the current level;
            // search also passes the title "Search".
            val intent = Intent(this, CategoriesSearchModalActivity::class.java)

            IntentBuilder(intent).putParcelable("level", level).apply()

            startActivity(intent)

        }

        imageView = findViewById(AppIds.ViewIds.search) as ImageView

        imageView.setOnClickListener {

            val intent = Intent(this, CompaniesSearchModalActivity::class.java)

            IntentBuilder(intent).putParcelable("level", level).putString("title", "Search").apply()

            startActivity(intent)

        }

        containerView = findViewById(AppIds.ViewIds.favourites_container) as LinearLayout

        containerView.setOnClickListener {

            // Each guarded row builds a new fragment with the level in its arguments. If its tag
            // is already in fragmentMap, showFragmentWithTitle shows the cached instance and this
            // new one is never added.
            LoginGuard.runOrPromptLogin(this, level, object : Action {

                public override fun execute() {

                    val companiesFragment: StarterFragment = CompaniesFragment()

                    val args = Bundle()

                    args.putParcelable("level", level)

                    companiesFragment.arguments = args

                    showFragmentWithTitle(companiesFragment, "favourites", "My Favourites")

                }

            })


        }

        containerView = findViewById(AppIds.ViewIds.offerings_container) as LinearLayout

        containerView.setOnClickListener {

            LoginGuard.runOrPromptLogin(this, level, object : Action {

                public override fun execute() {

                    val companiesFragment: StarterFragment = MyCompaniesFragment()

                    val args = Bundle()

                    args.putParcelable("level", level)

                    companiesFragment.arguments = args

                    showFragmentWithTitle(companiesFragment, "my_offerings", "My Offerings")

                }

            })

        }

        containerView = findViewById(AppIds.ViewIds.promotions_container) as LinearLayout

        containerView.setOnClickListener {

            LoginGuard.runOrPromptLogin(this, level, object : Action {

                public override fun execute() {

                    val fragment: StarterFragment = ComingSoonFragment()

                    val args = Bundle()

                    args.putParcelable("level", level)

                    fragment.arguments = args

                    showFragmentWithTitle(fragment, "promotions", "Promotions")

                }
            })

        }

        containerView = findViewById(AppIds.ViewIds.settings_container) as LinearLayout

        containerView.setOnClickListener {

            LoginGuard.runOrPromptLogin(this, level, object : Action {

                public override fun execute() {

                    val fragment: StarterFragment = ComingSoonFragment()

                    val args = Bundle()

                    args.putParcelable("level", level)

                    fragment.arguments = args

                    showFragmentWithTitle(fragment, "settings", "Settings")

                }
            })

        }

        containerView = findViewById(AppIds.ViewIds.out_requests_container) as LinearLayout

        containerView.setOnClickListener {

            LoginGuard.runOrPromptLogin(this, level, object : Action {

                public override fun execute() {

                    val fragment: StarterFragment = CompanyMessagesFragment()

                    val args = Bundle()

                    args.putParcelable("level", level)

                    fragment.arguments = args

                    showFragmentWithTitle(fragment, "out_requests", "Out Requests")

                }
            })

        }

        containerView = findViewById(AppIds.ViewIds.in_requests_container) as LinearLayout

        containerView.setOnClickListener {

            LoginGuard.runOrPromptLogin(this, level, object : Action {

                public override fun execute() {

                    val fragment: StarterFragment = CompanyMessagesFragment()

                    val args = Bundle()

                    args.putParcelable("level", level)

                    // In and out requests share CompanyMessagesFragment. This one adds
                    // to_my_companies=true and uses its own tag, so both are cached and shown
                    // separately.
                    args.putBoolean("to_my_companies", true)

                    fragment.arguments = args

                    showFragmentWithTitle(fragment, "in_requests", "In Requests")

                }
            })

        }

        containerView = findViewById(AppIds.ViewIds.home_container) as LinearLayout

        containerView.setOnClickListener {

            // Home and notifications look the feature up by type. If the type is missing from
            // appConfig.features, showFeatureById leaves this screen.
            showFeatureById("MarketplaceHome", appConfig.features)
        }

        containerView = findViewById(AppIds.ViewIds.notifications_container) as LinearLayout

        containerView.setOnClickListener {

            showFeatureById("Timeline", appConfig.features)
        }

        val headerView = findViewById(AppIds.ViewIds.account_header) as RelativeLayout

        headerView.setOnClickListener {

            showFeatureById("Profile", appConfig.features)

        }

        setupAdBanner()
    }

    /**
     * The TargetApi annotation covers the status-bar calls, which run only when
     * AppConfig.sdkVersion is 21 or higher.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun refresh() {

        if (AppConfig.sdkVersion >= 21) {

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

            // Switches from a translucent status bar to one drawn in the palette's dark primary
            // colour.
            window.statusBarColor = palette!!.primaryDarkColor()

        }

        // Toolbar icons are tinted with textOnPrimaryColor because they sit on the
        // primary-coloured toolbar, while drawer icons further down use textOnBgColor.
        hamburgerIcon = ImageUtils.tintedBitmap(this, R.drawable.hamburger, palette!!.textOnPrimaryColor())

        backIcon = ImageUtils.tintedBitmap(this, R.drawable.left_arrow, palette!!.textOnPrimaryColor())

        // Applies the gradient to the drawer background together with its ten text labels; the
        // trailing empty list passes no extra views.
        palette!!.applyGradientWithTexts(findViewById(AppIds.ViewIds.left_drawer) as RelativeLayout, listOf(
                findViewById(AppIds.ViewIds.user_name) as TextView,
                findViewById(AppIds.ViewIds.home_title) as TextView,
                findViewById(AppIds.ViewIds.notifications_title) as TextView,
                findViewById(AppIds.ViewIds.in_requests_title) as TextView,
                findViewById(AppIds.ViewIds.out_requests_title) as TextView,
                findViewById(AppIds.ViewIds.promotions_title) as TextView,
                findViewById(AppIds.ViewIds.favourites_title) as TextView,
                findViewById(AppIds.ViewIds.offerings_title) as TextView,
                findViewById(AppIds.ViewIds.settings_title) as TextView,
                findViewById(AppIds.ViewIds.logout_title) as TextView), ArrayList())

        palette!!.applyPrimaryWithTexts(findViewById(AppIds.ViewIds.toolbar) as RelativeLayout, listOf(findViewById(AppIds.ViewIds.some_title) as TextView), ArrayList())

        (findViewById(AppIds.ViewIds.left) as ImageView).setImageBitmap(hamburgerIcon)

        (findViewById<View>(AppIds.ViewIds.sep1)).setBackgroundColor(palette!!.textOnBgColor())
        (findViewById<View>(AppIds.ViewIds.sep2)).setBackgroundColor(palette!!.textOnBgColor())
        (findViewById<View>(AppIds.ViewIds.sep3)).setBackgroundColor(palette!!.textOnBgColor())

        (findViewById(AppIds.ViewIds.home_title) as TextView).text = appConfig.getFeatureByType("MarketplaceHome").name

        (findViewById(AppIds.ViewIds.notifications_title) as TextView).text = appConfig.getFeatureByType("Timeline").name

        (findViewById(AppIds.ViewIds.in_requests_title) as TextView).text = "In Requests"

        (findViewById(AppIds.ViewIds.out_requests_title) as TextView).text = "Out Requests"

        (findViewById(AppIds.ViewIds.favourites_title) as TextView).text = "Favourites"

        (findViewById(AppIds.ViewIds.offerings_title) as TextView).text = "My Offerings"

        (findViewById(AppIds.ViewIds.promotions_title) as TextView).text = "Promotions"

        (findViewById(AppIds.ViewIds.settings_title) as TextView).text = "Settings"

        (findViewById(AppIds.ViewIds.logout_title) as TextView).text = "Logout"

        (findViewById(AppIds.ViewIds.home_icon) as ImageView).setImageBitmap(ImageUtils.tintedBitmap(this, R.drawable.home, palette!!.textOnBgColor()))

        (findViewById(AppIds.ViewIds.notifications_icon) as ImageView).setImageBitmap(ImageUtils.tintedBitmap(this, R.drawable.lightningbolt, palette!!.textOnBgColor()))

        (findViewById(AppIds.ViewIds.in_requests_icon) as ImageView).setImageBitmap(ImageUtils.tintedBitmap(this, R.drawable.handshake, palette!!.textOnBgColor()))

        (findViewById(AppIds.ViewIds.out_requests_icon) as ImageView).setImageBitmap(ImageUtils.tintedBitmap(this, R.drawable.elections, palette!!.textOnBgColor()))

        (findViewById(AppIds.ViewIds.favourites_icon) as ImageView).setImageBitmap(ImageUtils.tintedBitmap(this, R.drawable.star, palette!!.textOnBgColor()))

        (findViewById(AppIds.ViewIds.offerings_icon) as ImageView).setImageBitmap(ImageUtils.tintedBitmap(this, R.drawable.reservation, palette!!.textOnBgColor()))

        (findViewById(AppIds.ViewIds.promotions_icon) as ImageView).setImageBitmap(ImageUtils.tintedBitmap(this, R.drawable.sponsors, palette!!.textOnBgColor()))

        (findViewById(AppIds.ViewIds.settings_icon) as ImageView).setImageBitmap(ImageUtils.tintedBitmap(this, R.drawable.settings, palette!!.textOnBgColor()))

        (findViewById(AppIds.ViewIds.logout_icon) as ImageView).setImageBitmap(ImageUtils.tintedBitmap(this, R.drawable.signout, palette!!.textOnBgColor()))

        (findViewById(AppIds.ViewIds.search) as ImageView).setImageBitmap(ImageUtils.tintedBitmap(this, R.drawable.search_black, palette!!.textOnPrimaryColor()))

        (findViewById(AppIds.ViewIds.categories) as ImageView).setImageBitmap(ImageUtils.tintedBitmap(this, R.drawable.featuregroup_selected, palette!!.textOnPrimaryColor()))

    }

    /**
     * Compares the home activity class for the current level with this class. If they match, the
     * screen is rebuilt in place; otherwise the matching activity is started with the level and
     * this one finishes.
     */
    override fun routeToLevel() {

        if (AppConfig.getHomeActivity(this, level) == this.javaClass) {

            // The theme is reloaded before refresh() below, so the recolouring reads the new
            // palette.
            palette!!.loadTheme()

            val transaction = supportFragmentManager.beginTransaction()
            // All cached fragments are removed in one transaction before the map is cleared.
            // Otherwise old fragments would stay in content_frame, out of reach of later hide
            // calls.
            for (f in fragmentMap.values) {
                transaction.remove(f!!)
            }
            transaction.commit()

            fragmentMap.clear()

            currentFragment = null

            // Passes appConfig as the organisation, which re-shows MarketplaceHome under a fresh
            // cache.
            loadOrganisation(appConfig)

            refresh()

            setupAdBanner()

        } else {

            val intent = Intent(this, AppConfig.getHomeActivity(this, level))

            IntentBuilder(intent)
                    .putParcelable("level", level)
                    .apply()

            startActivity(intent)

            finish()

        }

    }

    /**
     * An empty banner string hides the banner view; otherwise the view is made visible, given the
     * banner image, and opens linkUrl when tapped.
     */
    private fun setupAdBanner() {

        val navBanner = appConfig.banner.banner

        if (navBanner.isEmpty()) {

            findViewById<View>(AppIds.ViewIds.ad_banner).visibility = View.GONE

        } else {

            (findViewById<View>(AppIds.ViewIds.ad_banner)).visibility = View.VISIBLE

            (findViewById<View>(AppIds.ViewIds.ad_banner) as CoverImageView).setCover(appConfig.banner.banner)

            (findViewById<View>(AppIds.ViewIds.ad_banner)).setOnClickListener {

                val linkUrl = appConfig.banner.linkUrl

                // An empty link makes the tap do nothing.
                if (linkUrl.isNotEmpty()) {

                    var completeLink = linkUrl

                    // Links without a scheme are opened as http
                    if (!linkUrl.startsWith("http://") && !linkUrl.startsWith("https://")) {

                        completeLink = "http://$completeLink"

                    }

                    // Hands the URL to whatever app handles ACTION_VIEW for it.
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(completeLink)))

                }

            }

        }

    }


    /**
     * The avatar and name are filled only when LoginGuard reports a logged-in user. user!! assumes
     * currentUser is non-null in that case. The MarketplaceHome feature is shown in all cases.
     */
    private fun loadOrganisation(organisation: App) {

        LoginGuard.runIfLoggedIn(this, level, object : Action {

            public override fun execute() {

                val user = UserApiClient(this@MarketplaceNavigationActivity, level).currentUser

                avatarLoader = AvatarLoader()

                avatarLoader!!.load(findViewById(AppIds.ViewIds.profile_image) as AvatarView, user!!.photoUrl, user.firstName)

                (findViewById(AppIds.ViewIds.user_name) as TextView).text = user.fullName

            }

        })

        val features = organisation.features

        // Empty hook; calling it here has no effect.
        onFeaturesLoaded(features)

        showFeatureById("MarketplaceHome", features)

    }

    /**
     * Finds a feature by its type string. If none is found, the app reopens
     * FirstTimeDownloadActivity with reload=true, finishes this screen and returns. Otherwise it
     * builds the fragment from the factory, caches it under the feature's id and titles it with
     * the feature's name.
     */
    private fun showFeatureById(featureId: String, features: FeatureItemList) {

        val feature = features.findByType(featureId)

        if (feature == null) {

            val intent = Intent(this, FirstTimeDownloadActivity::class.java)

            IntentBuilder(intent)
                    .putParcelable("level", level)
                    .putBoolean("reload", true)
                    .apply()

            startActivity(intent)

            finish()

            return

        }

        val id = feature.id

        val fragment = FeatureFragmentFactory2.createFragment(this, level, feature)

        showFragmentWithTitle(fragment, id, feature.name)

    }

    /**
     * The title change, drawer close and sync calls run at once, while the fragment swap is posted
     * to the main thread. The delay is chosen when this method is called: 100 ms if the tag is
     * already cached, otherwise 300 ms. For example, the first tap on favourites waits 300 ms and
     * adds the new fragment; a second tap waits 100 ms, shows the cached one and ignores the
     * fragment passed in.
     */
    private fun showFragmentWithTitle(fragment: StarterFragment, tag: String, title: String) {

        val handler = Handler()

        // Fragments already added under this tag are only shown again, after a shorter delay
        handler.postDelayed({

            // A transaction committed after the activity state is saved throws
            // IllegalStateException. The exception is logged to Crashlytics rather than crashing,
            // and any load() call not yet reached is skipped.
            try {

                // The cache is checked again when the runnable runs, which may differ from the
                // check that chose the delay if another show ran in between.
                if (fragmentMap.containsKey(tag)) {
                    currentFragment = fragmentMap[tag]

                    val transaction = supportFragmentManager.beginTransaction()
                    // Every cached fragment is hidden, including the target. Showing the target
                    // afterwards in the same transaction leaves only it visible.
                    for (f in fragmentMap.values) {
                        transaction.hide(f!!)
                    }

                    transaction.show(currentFragment!!).commit()
                } else {
                    val transaction = supportFragmentManager.beginTransaction()
                    for (f in fragmentMap.values) {
                        transaction.hide(f!!)
                    }

                    currentFragment = fragment

                    // The new fragment is cached before the add, so a later call with the same tag
                    // reuses it.
                    fragmentMap.put(tag, currentFragment)

                    transaction.add(R.id.content_frame, currentFragment!!).commit()

                }

                // load() runs on both paths, so a cached fragment refreshes its content every time
                // it is selected again.
                currentFragment!!.load()

            } catch (illegalStateException: IllegalStateException) {

                Crashlytics.logException(illegalStateException)

            }

        }, if (fragmentMap.containsKey(tag)) 100 else 300)

        (findViewById(AppIds.ViewIds.some_title) as TextView).text = title

        (findViewById(AppIds.ViewIds.drawer_layout) as DrawerLayout).closeDrawer((findViewById(AppIds.ViewIds.left_drawer)))

        // These three calls run on every navigation, not only on the first.
        syncAnalytics()

        syncData()

        registerPushToken()
    }

    private fun onFeaturesLoaded(features: FeatureItemList) {

    }

}
