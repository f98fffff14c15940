/*
 * Shows a tabbed contacts screen: a pager of four child contact fragments (all, hot, warm, cold)
 * plus a floating action menu for scanning a contact or exporting leads. onCreate builds the
 * services and the export settings from the feature config found by the "feature_id" argument.
 * bindContent builds the tabs and the list and then calls hideProgress. onProgressHidden loads the
 * current tab and fetches the contact list. refresh applies palette colours, icons and titles, and
 * onContentReady shows the export button only when the settings allow it.
 */
package io.aida.plato.activities.my_contacts

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

import jp.wasabeef.recyclerview.adapters.SlideInBottomAnimationAdapter
import io.aida.plato.components.floatingactionbutton.FloatingActionButton
import io.aida.plato.components.floatingactionbutton.FloatingActionsMenu
import io.aida.plato.components.fragments.TabFragmentAdapter
import io.aida.plato.components.fragments.TabViewPager
import io.aida.plato.components.refresh.RefreshCompleteHandler
import io.aida.plato.activities.base.StarterFragment
import io.aida.plato.activities.connects.UserCardAdapter
import io.aida.plato.model.ContactList
import io.aida.plato.model.UserList
import io.aida.plato.repository2.ContactsService
import io.aida.plato.repository2.OrganisationService
import io.aida.plato.repository2.ResultCallback
import io.aida.plato.repository2.TagsRepository
import io.aida.plato.util.Action
import io.aida.plato.util.AppBarHelper
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.LoginGuard
import io.aida.plato.util.Toasts
import io.aida.plato.util.recycler.RecyclerUtils
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R

class MyContactsFragment2 : StarterFragment() {

    private var tabAdapter: TabFragmentAdapter? = null
    /**
     * Holds the pager position: onPageSelected updates it, and setupTabs resets it to 0.
     */
    private var selectedTab: Int = 0
    private var featureId: String? = null
    private var leadsExporter: ContactsService? = null
    private var contactsLoader: TagsRepository? = null
    private var contactsController: ContactExportSettings? = null
    /**
     * Set only inside the loadAll callback, so reading it before the first result throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var contacts: ContactList



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The same "feature_id" is passed on to every tab fragment and to the scan activity, so
        // all of them work on one feature.
        featureId = arguments!!.getString("feature_id")
        leadsExporter = ContactsService(activity, featureId, level)
        contactsLoader = TagsRepository(activity, featureId, level)
        val featureRepository = OrganisationService(activity, level)
        val organisation = featureRepository.current()
        val feature = organisation.getFeatureById(featureId)
        // The settings come from the config of the feature whose id matches featureId in the
        // current organisation; onContentReady reads them later.
        contactsController = ContactExportSettings(feature.config)
    }

    override fun onProgressHidden() {
        // currentItem is the index of the visible page, used below to choose which child fragment
        // to load.
        val currentPosition = view!!.findViewById<TabViewPager>(R.id.pager).currentItem
        val fragmentAdapter = view!!.findViewById<TabViewPager>(R.id.pager).adapter as TabFragmentAdapter?
        if(fragmentAdapter != null && fragmentAdapter.hasFragments()) {
            val tab = fragmentAdapter.getFragment(currentPosition)
            tab.load()
        }
        // The isFresh flag is ignored, and whatever list arrives replaces the stored contacts.
        contactsLoader!!.loadAll(object: ResultCallback<ContactList>() {
            override fun onResult(isFresh: Boolean, item: ContactList) {
                contacts = item
            }
        })
    }

    override fun setupViews() {
        RecyclerUtils.configure(view?.findViewById<RecyclerView>(R.id.list))
        val appBarLayout = view!!.findViewById<View>(R.id.appbarlayout) as ViewGroup
        AppBarHelper.setup(appBarLayout)
    }

    override fun setupData() {

        // The flat list stays hidden; the tab fragments show the contacts instead.
        view!!.findViewById<View>(R.id.list).visibility = View.GONE

        view!!.findViewById<FloatingActionButton>(R.id.scan_btn).setOnClickListener {
            // The scan action is handed to LoginGuard.runOrPromptLogin with the current level, not
            // run directly.
            LoginGuard.runOrPromptLogin(activity, level, object : Action{
                override fun execute() {
                    val menu = view!!.findViewById<FloatingActionsMenu>(R.id.menu)
                    menu.collapse()
                    val intent = Intent(activity, ScanContactModalActivity::class.java)
                    // The scan screen gets the level, "hide_toolbar" set to true and the same
                    // feature id.
                    IntentBuilder(intent).putParcelable("level", level)
                            .putBoolean("hide_toolbar", true)
                            .putString("feature_id", featureId)
                            .apply()
                    activity!!.startActivity(intent)
                }

            })

        }
        view!!.findViewById<FloatingActionButton>(R.id.export_leads).setOnClickListener {
            LoginGuard.runOrPromptLogin(activity, level, object : Action {
                override fun execute() {
                    // Exports the collected leads
                    leadsExporter!!.notifyAll(object : ResultCallback<Void>() {
                        // isFresh chooses the toast: true shows the export-success message, false
                        // shows the export-error message.
                        override fun onResult(isFresh: Boolean, item: Void?) {
                            // The export result can arrive after the fragment has detached, when
                            // view!! would throw, so nothing is touched unless it is still
                            // attached.
                            if (isAttached) {
                                val menu = view!!.findViewById<FloatingActionsMenu>(R.id.menu)
                                menu.collapse()
                                if (isFresh) {
                                    Toasts.showAltToast(activity, strings.getString("my_contacts.message.export_success"))
                                } else {
                                    Toasts.showToast(activity, strings.getString("my_contacts.message.export_error"))
                                }
                            }
                        }
                    })
                }
            })


        }

    }

    override fun onContentReady() {
        super.onContentReady()

        // The export button is shown or hidden purely from the feature's export settings, whatever
        // the contact list holds.
        if (contactsController!!.isExportEnabled()) {
            view!!.findViewById<FloatingActionButton>(R.id.export_leads).visibility = View.VISIBLE
        } else {
            view!!.findViewById<FloatingActionButton>(R.id.export_leads).visibility = View.GONE
        }
    }

    override fun bindContent() {
        setupViews2()


    }

    /**
     * Builds the tabs first, then an empty list adapter, and calls hideProgress only after both
     * are in place.
     */
    private fun setupViews2() {

        setupTabs(view?.findViewById<TabViewPager>(R.id.pager))

        val layoutManager = LinearLayoutManager(activity)
        // Starts with an empty UserList and a null final argument, so the list shows no users
        // until it is given some.
        val listAdapter = UserCardAdapter(activity, UserList(), level, null)

        view!!.findViewById<RecyclerView>(R.id.list).layoutManager = layoutManager
        view!!.findViewById<RecyclerView>(R.id.list).setHasFixedSize(true)
        // The card adapter is wrapped so that items animate in from the bottom.
        val wrappedAdapter = SlideInBottomAnimationAdapter(listAdapter)
        view!!.findViewById<RecyclerView>(R.id.list).adapter = wrappedAdapter



        hideProgress()

    }

    override fun refresh() {


        // Every colour below comes from the palette, so restyling means rerunning this method.
        palette.applyGradient(view)

        view!!.findViewById<TabLayout>(R.id.tabs).setBackgroundColor(palette.tabColor())
        view!!.findViewById<TabLayout>(R.id.tabs).setSelectedTabIndicatorColor(palette.textOnTabColor())
        view!!.findViewById<FloatingActionsMenu>(R.id.menu).setmAddButtonColorNormal(palette.secondaryColor())
        view!!.findViewById<FloatingActionsMenu>(R.id.menu).setmAddButtonPlusColor(palette.textOnSecondaryColor())
        view!!.findViewById<FloatingActionButton>(R.id.scan_btn).colorNormal = palette.secondaryColor()
        view!!.findViewById<FloatingActionButton>(R.id.scan_btn).colorPressed = palette.secondaryColor()
        // The QR icon is tinted with the text-on-secondary colour so it stands out on the
        // secondary-coloured button.
        view!!.findViewById<FloatingActionButton>(R.id.scan_btn).setIconDrawable(BitmapDrawable(activity!!.resources, ImageUtils.tintedBitmap(activity!!, R.drawable.qr_selected, palette.textOnSecondaryColor())))
        view!!.findViewById<FloatingActionButton>(R.id.scan_btn).setTitle(strings.getString("my_contacts.labels.scan"))

        view!!.findViewById<FloatingActionButton>(R.id.export_leads).colorNormal = palette.secondaryColor()
        view!!.findViewById<FloatingActionButton>(R.id.export_leads).colorPressed = palette.secondaryColor()
        view!!.findViewById<FloatingActionButton>(R.id.export_leads).setIconDrawable(BitmapDrawable(activity!!.resources, ImageUtils.tintedBitmap(activity!!, R.drawable.download, palette.textOnSecondaryColor())))
        view!!.findViewById<FloatingActionButton>(R.id.export_leads).setTitle(strings.getString("my_contacts.labels.export"))
    }

    private fun setupTabs(pager: ViewPager?) {
        this.tabAdapter = TabFragmentAdapter(childFragmentManager)
        // The range 0..3 is inclusive, giving four tabs; each index is both the title choice and
        // the child's "tag" argument, so the else branch is never taken.
        for(type in 0..3) {
            val title =
                    when(type) {
                        0 -> strings.getString("my_contacts.labels.all")
                        1 -> strings.getString("my_contacts.labels.hot")
                        2 -> strings.getString("my_contacts.labels.warm")
                        3 -> strings.getString("my_contacts.labels.cold")
                        else -> ""
                    }
            tabAdapter!!.addFragment(createTabFragment(type), title)
        }

        // If the pager already has an adapter from an earlier call, its fragments, tabs and views
        // are cleared first, so tabs don't pile up when this runs again.
        if(pager!!.adapter != null) {
            val adapter = pager.adapter as TabFragmentAdapter
            adapter.clearFragments()
            view!!.findViewById<TabLayout>(R.id.tabs).removeAllTabs()
            pager.adapter = null
            pager.removeAllViews()
        }

        pager.adapter = tabAdapter
        view!!.findViewById<TabLayout>(R.id.tabs).tabMode = TabLayout.MODE_FIXED
        // setupWithViewPager builds the tabs from the adapter's titles and keeps tab and page
        // selection in step.
        view!!.findViewById<TabLayout>(R.id.tabs).setupWithViewPager(pager)

        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                selectedTab = position
            }

            override fun onPageScrollStateChanged(position: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }
        })

        palette.applyTabLayout(view?.findViewById<TabLayout>(R.id.tabs))

        // TabSelectionListener has empty callbacks, so this adds no behaviour.
        view!!.findViewById<TabLayout>(R.id.tabs).addOnTabSelectedListener(TabSelectionListener())

        selectedTab = 0

        // Page 0 ("all") is loaded here directly, since no page-selected event fires for the first
        // page.
        if(tabAdapter!!.fragments.size > 0) {
            (tabAdapter!!.fragments[0] as StarterFragment).load()
        }

    }

    /**
     * Each child gets the level, the feature id and its tab index under "tag"; the bundle must be
     * set before the fragment is attached.
     */
    private fun createTabFragment(tag: Int): MyContactsFragment {
        val fragment = MyContactsFragment()
        val bundle = Bundle()
        bundle.putParcelable("level", level)
        bundle.putString("feature_id", featureId)
        bundle.putInt("tag", tag)
        fragment.arguments = bundle
        return fragment
    }

    /**
     * A refresh repeats the same work as onProgressHidden: it reloads the visible tab and
     * refetches the contacts.
     */
    override fun onRefresh(refreshCompleteHandler: RefreshCompleteHandler) {
        onProgressHidden()
    }

    /**
     * The layout must contain the pager, tabs, list, menu, scan_btn, export_leads and appbarlayout
     * views that this class looks up.
     */
    override fun getLayoutId(): Int {
        return R.layout.my_contacts_tabs
    }


}
