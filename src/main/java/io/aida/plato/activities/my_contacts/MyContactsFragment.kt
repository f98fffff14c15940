/*
 * Shows the user's contacts in a vertical list, narrowed to one category when the fragment's tag
 * asks for it, and wires a button that opens a contact-scanning screen. onCreate reads the feature
 * id and tag from the arguments and builds the contacts service that later loads are made through.
 * Loading is gated by LoginGuard: bindContent either loads or just hides the progress, while
 * onProgressHidden and onRefresh reset the list and load again. Each result builds a fresh layout
 * manager and adapter, attaches them to the list and then hides the progress. refresh colours the
 * background and the scan button from the palette.
 */
package io.aida.plato.activities.my_contacts

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import io.aida.plato.activities.base.StarterFragment
import io.aida.plato.resources.AppIds
import io.aida.plato.components.floatingactionbutton.FloatingActionButton
import io.aida.plato.components.refresh.RefreshCompleteHandler
import io.aida.plato.model.Annotation
import io.aida.plato.model.AnnotationList
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R
import io.aida.plato.repository2.ActivityBoundCallback
import io.aida.plato.repository2.ContactsService
import io.aida.plato.util.Action
import io.aida.plato.util.AppBarHelper
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.LoginGuard
import io.aida.plato.util.collections.Filters
import io.aida.plato.util.collections.Predicate
import io.aida.plato.util.recycler.RecyclerUtils

class MyContactsFragment : StarterFragment() {
    private var featureId: String? = null
    private var tag: Int = 0
    private var layoutManager: LinearLayoutManager? = null
    private var adapter: ContactAdapter? = null
    private var loader: ContactsService? = null

    override fun getLayoutId(): Int {
        return R.layout.my_contacts
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        featureId = arguments!!.getString("feature_id")
        // A missing tag becomes -1, which lies outside 1 to 3, so the whole contact list is shown.
        tag = arguments!!.getInt("tag", -1)
        // Built once per fragment from featureId and level, so every later load goes through the
        // same service.
        loader = ContactsService(activity, featureId, level)
    }

    override fun onProgressHidden() {
        RecyclerUtils.reset(adapter, layoutManager)
        // Loading runs only when LoginGuard lets the action through for this activity and level.
        LoginGuard.runIfLoggedIn(activity, level, Action { this.loadContacts() })
    }

    override fun onRefresh(refreshCompleteHandler: RefreshCompleteHandler) {
        // Refreshing reloads just as onProgressHidden does, and the handler is not passed on.
        onProgressHidden()
    }

    override fun bindContent() {
        requireView().findViewById<FloatingActionButton>(AppIds.ViewIds.scan_btn).visibility = View.GONE

        // When the action does not run, the fallback still hides the progress so the screen leaves
        // its loading state.
        LoginGuard.runOrFallback(activity, level, Action { loadContacts() },
                Action { hideProgress() })
    }

    private fun loadContacts() {
        loader!!.loadAsync(object : ActivityBoundCallback<ArrayList<Annotation>>(this){
            override fun onResult(success: Boolean, data: ArrayList<Annotation>) {
                // A new layout manager is made on every result, replacing the one that
                // onProgressHidden reset.
                layoutManager = LinearLayoutManager(activity)
                var list = AnnotationList(data)

                // tags 1 to 3 restrict the list to contacts of that category
                if (tag == 1 || tag == 2 || tag == 3) {
                    // For tag 2, only annotations whose category is 2 are kept; any other tag,
                    // including -1, keeps everything.
                    list = AnnotationList(
                        Filters.filter<Annotation,ArrayList<Annotation>>(
                            data, Predicate<Annotation> { annotation -> annotation.category == tag }
                        )
                    )
                }

                adapter = ContactAdapter(activity, list, level, featureId, strings)
                val recyclerView = requireView().findViewById<RecyclerView>(AppIds.ViewIds.list)
                recyclerView.layoutManager = layoutManager
                recyclerView.setHasFixedSize(true)
                recyclerView.adapter = newAdapter(adapter)
                // Progress is hidden only after the adapter is attached, so the list is ready when
                // it appears.
                hideProgress()
            }
        })
    }

    override fun setupViews() {
        RecyclerUtils.configure(requireView().findViewById<RecyclerView>(AppIds.ViewIds.list))
        AppBarHelper.setup(requireView().findViewById(R.id.appbarlayout))
    }

    override fun setupData() {

        val scan = requireView().findViewById<FloatingActionButton>(AppIds.ViewIds.scan_btn)
        scan.setOnClickListener {
            val intent = Intent(activity, ScanContactModalActivity::class.java)
            // The scan screen gets the same level and feature id, and its toolbar is hidden.
            IntentBuilder(intent)
                    .putParcelable("level", level)
                    .putBoolean("hide_toolbar", true)
                    .putString("feature_id", featureId)
                    .apply()
            activity!!.startActivity(intent)
        }

    }
    override fun refresh(){


        palette.applyGradient(view)

        val scan = requireView().findViewById<FloatingActionButton>(AppIds.ViewIds.scan_btn)
        scan.colorNormal = palette.secondaryColor()
        scan.colorPressed = palette.secondaryColor()
        val resources = activity!!.getResources()
        // The QR icon is tinted with the text-on-secondary colour so that it stands out against
        // the secondary-coloured button.
        val bitmap = ImageUtils.tintedBitmap(activity!!, R.drawable.qr_selected, palette.textOnSecondaryColor())
        scan.setIconDrawable(BitmapDrawable(resources, bitmap))
    }

    override fun onDestroyView() {

        super.onDestroyView()

    }
}
