/*
 * Shows a list of surveys. loadData gets the items from SurveyRepository and setupList builds the
 * RecyclerView, its adapter and its endless-scroll listener, then asks for storage permission and
 * downloads the survey audio in the background. onProgressHidden compares a full repository load
 * with the current list and reloads only when they differ; for logged-in users it also syncs
 * answers and redraws the surveys they touch. EventBus registration is tied to the view lifecycle,
 * and SurveyPosted-style PostEvent updates replace single items. The search bar and
 * pull-to-refresh only change the query and items held by the adapter.
 */
package io.aida.plato.activities.surveys

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.support.design.widget.Snackbar
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.arasthel.asyncjob.AsyncJob
import com.koushikdutta.ion.Ion
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener
import com.pnikosis.materialishprogress.ProgressWheel

import de.greenrobot.event.EventBus

import io.aida.plato.model.Survey2
import io.aida.plato.model.SurveyResponse
import io.aida.plato.model.ItemList3
import io.aida.plato.activities.base.StarterFragment
import io.aida.plato.activities.posts.PostEvent
import io.aida.plato.components.feed.GenericEndlessScrollListener
import io.aida.plato.components.refresh.RefreshCompleteHandler
import io.aida.plato.components.search.SearchListener
import io.aida.plato.components.search.SearchController
import io.aida.plato.repository2.ActivityBoundCallback
import io.aida.plato.repository2.ResultCallback
import io.aida.plato.repository2.SurveyAnswerRepository
import io.aida.plato.repository2.SurveyRepository
import io.aida.plato.util.Action
import io.aida.plato.util.json.JsonParser
import io.aida.plato.util.recycler.RecyclerUtils
import io.aida.plato.util.AppFiles
import io.aida.plato.util.LoginGuard
import io.aida.plato.util.Toasts
import io.aida.plato.app.R

import java.io.File

class SurveysFragment : StarterFragment() {
    /**
     * Starts empty and is replaced as a whole by each loadData result; onProgressHidden compares
     * it with a fresh load using equals.
     */
    private var items: ItemList3 = ItemList3()
    private lateinit var repository: SurveyRepository
    private lateinit var layoutManager: LinearLayoutManager
    private var adapter: SurveyItemsAdapter? = null
    private var featureId: String? = null
    private lateinit var searchComponent: SearchController
    /**
     * Kept so setupList can remove the previous scroll listener before adding a new one; without
     * it each reload would add another listener to the same RecyclerView.
     */
    private var currentScrollListener: RecyclerView.OnScrollListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws if the fragment was created without arguments; featureId stays null if the key is
        // absent.
        featureId = arguments!!.getString("feature_id")
        repository = SurveyRepository(activity, featureId, level)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Paired with the unregister in onDestroyView, so events are only delivered while a view
        // exists.
        EventBus.getDefault().register(this)
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * Found by EventBus through its onEvent name. Only "Survey" posts are handled, and they are
     * ignored until the first load has created the adapter.
     */
    fun onEvent(event: PostEvent) {
        if (event.type == "Survey") {
            val survey = Survey2(JsonParser.parse(event.data))
            adapter?.replaceItem(survey)
        }
    }

    override fun onProgressHidden() {
        // Only triggers a full loadData when the loaded list is not equal to the one shown, which
        // avoids rebuilding an unchanged list.
        repository.loadAll(object : ResultCallback<ItemList3>() {
            override fun onResult(status: Boolean, response: ItemList3?) {
                // Stops on failure, or once the fragment has detached while the load was running.
                if (!status || !isAttached)
                    return

                if (response != items) {
                    loadData()
                }

            }
        })
        //update survey statuses of the items in the list
        LoginGuard.runIfLoggedIn(activity, level, object : Action {
            override fun execute() {
                // Runs only when LoginGuard finds a logged-in user, because answer status depends
                // on the user.
                val surveyAnswerRepository = SurveyAnswerRepository(activity, featureId, level)
                surveyAnswerRepository.syncAllWithCallback(object : ResultCallback<SurveyResponse>() {
                    // Called per synced response; the matching survey in the current list is
                    // handed back to the adapter so it redraws its status.
                    override fun onResult(status: Boolean, response: SurveyResponse) {
                        if (status) {
                            //update the affected item
                            var item = items.findSurvey(response.key)
                            // Null when the answered survey's key is not in the list currently
                            // loaded.
                            if (item != null)
                                adapter?.replaceItem(item)
                        }
                    }
                })
            }
        })

    }

    override fun setupViews() {
        // Passes null through if the view has already gone.
        RecyclerUtils.configure(view?.findViewById<RecyclerView>(R.id.list))
    }

    override fun setupData() {
        searchComponent = SearchController()
        searchComponent.setup(activity, view, palette, false, null, object : SearchListener() {
            override fun onQueryChanged(query: String) {
                adapter?.setSearchQuery(query)
            }

            override fun onSearchClosed() {
                // Closing search clears the query, so the adapter shows every item again.
                onQueryChanged("")
            }

            override fun onSearchOpened() {

            }
        })

        val swipeRefreshLayout = view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
        swipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Refresh clears the query and restores the adapter's items, then stops the
                // spinner at once because no load is started here.
                adapter?.setSearchQuery("")
                adapter?.resetItems()
                val swipeRefreshLayout2 = view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
                swipeRefreshLayout2.isRefreshing = false

            }
        })
    }

    /**
     * Called after each load. It rebuilds the layout manager, scroll handler and adapter from the
     * current items, and does nothing while detached.
     */
    private fun setupList() {
        if (activity == null || view == null)
            return

        layoutManager = LinearLayoutManager(activity)
        // The same handler is given to the adapter and attached as the list's scroll listener.
        val surveyHandler = GenericEndlessScrollListener(repository, view!!, layoutManager, false)
        adapter = SurveyItemsAdapter(activity!!, items, surveyHandler, view!!, level, featureId)

        view!!.findViewById<RecyclerView>(R.id.list).layoutManager = layoutManager
        view!!.findViewById<RecyclerView>(R.id.list).setHasFixedSize(true)
        view!!.findViewById<RecyclerView>(R.id.list).adapter = newAdapter(adapter)
        // Removes the previous load's scroll listener first, so only one endless-scroll handler is
        // active.
        currentScrollListener?.let { view!!.findViewById<RecyclerView>(R.id.list).removeOnScrollListener(it) }
        view!!.findViewById<RecyclerView>(R.id.list).addOnScrollListener(surveyHandler)
        currentScrollListener = surveyHandler

        //if the item list has audio items and no permission request is running, download all the audio for this list
        downloadAudioFiles()
    }

    private fun downloadAudioFiles() {
        //get all audio files in our list
        val audioLinks = items.audioLinks()
        // Does nothing when there is no audio or when a Dexter request is already pending, so a
        // reload can't open a second permission prompt.
        if (audioLinks.size > 0 && !Dexter.isRequestOngoing()) {
            //write permissions
            val permissionListener = object : PermissionListener {
                override fun onPermissionGranted(response: PermissionGrantedResponse) {
                    val finalAudioLinks = audioLinks
                    // Hides the list behind the loading overlay until the background job reports
                    // it has finished.
                    view!!.findViewById<LinearLayout>(R.id.loading_overlay).visibility = View.VISIBLE
                    view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).visibility = View.GONE
                    view!!.findViewById<ProgressWheel>(R.id.progress_wheel).spin()
                    AsyncJob.AsyncJobBuilder<Void?>()
                            .doInBackground(object : AsyncJob.AsyncAction<Void?> {
                                override fun doAsync(): Void? {

                                    for (audioUrl in finalAudioLinks) {
                                        if (audioUrl.indexOf("survey_audio/") < 0) continue
                                        //the file is named after the part of the link from "survey_audio/" on
                                        val fileName = audioUrl.substring(audioUrl.indexOf("survey_audio/"), audioUrl.length)
                                        // For example, a link ending in "/x/survey_audio/a/b.mp3"
                                        // becomes "survey_audio_a_b.mp3". Links without that
                                        // marker are skipped.
                                        val audioFileName = fileName.replace('/', '_')
                                        downloadAudioFile(audioUrl, audioFileName)
                                    }
                                    return null
                                }
                            })

                            .doWhenFinished(object : AsyncJob.AsyncResultAction<Void?> {
                                override fun onResult(result: Void?) {
                                    // The view may have been destroyed during the downloads; in
                                    // that case the UI is left untouched.
                                    val currentView = view ?: return
                                    currentView.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).visibility = View.VISIBLE
                                    currentView.findViewById<LinearLayout>(R.id.loading_overlay).visibility = View.GONE
                                    currentView.findViewById<ProgressWheel>(R.id.progress_wheel).stopSpinning()
                                    // downloadAudioFile catches its own errors, so this runs once
                                    // every link has been tried, whatever the outcome.
                                    Toasts.showAltToast(activity, "Finished downloading all audio files")
                                }
                            })
                            .create()
                            .start()
                }

                override fun onPermissionDenied(response: PermissionDeniedResponse) {
                    val openSettingsListener = View.OnClickListener {
                        val myAppSettings = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity!!.applicationContext.packageName))
                        startActivity(myAppSettings)
                    }
                    // Only a permanent denial shows the Snackbar, whose action opens this app's
                    // system settings page. A plain denial does nothing, and the next setupList
                    // asks again.
                    if (response.isPermanentlyDenied) {
                        val snackbar = Snackbar.make(view!!.findViewById<RelativeLayout>(R.id.container), strings.getString("global.message.storage_permission"), Snackbar.LENGTH_LONG)
                        snackbar.setAction("Settings", openSettingsListener)
                        snackbar.show()
                    }

                }

                override fun onPermissionRationaleShouldBeShown(permission: PermissionRequest, token: PermissionToken) {
                    // Continues straight to the system prompt without showing a rationale.
                    token.continuePermissionRequest()
                }

            }

            Dexter.checkPermission(permissionListener, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
    }

    private fun downloadAudioFile(audioUrl: String, audioFileName: String) {
        // Files go into the per-level, per-feature survey directory, so existing files act as a
        // cache.
        val appDirectory = AppFiles.surveyDir(activity, level, featureId)
        val file = File(appDirectory, audioFileName)
        if (!file.exists()) {
            try {
                // The get() call blocks, which is acceptable only because this runs inside the
                // AsyncJob background action.
                val inputStream = Ion.with(context).load(audioUrl).asInputStream().get()
                AppFiles.copyStreamToFile(inputStream, file)
            } catch (e: Exception) {
                // Removes a partly written file so the exists() check doesn't treat it as complete
                // on the next run.
                file.delete()
            }
        }
    }

    override fun refresh() {
        palette.applyGradient(view)
        // Colours the loading overlay and its text to match the palette used for the rest of the
        // view.
        palette.applyGradientWithTexts(view?.findViewById<LinearLayout>(R.id.loading_overlay), listOf(view?.findViewById<TextView>(R.id.loading_text)), ArrayList())
        val progressWheel = view!!.findViewById<ProgressWheel>(R.id.progress_wheel)
        progressWheel.barColor = palette.secondaryColor()
    }

    override fun onRefresh(callback: RefreshCompleteHandler) {
        // Ignores the callback and runs the same compare-and-reload and answer sync used when the
        // progress view hides.
        onProgressHidden();
    }

    override fun bindContent() {
        loadData()
    }

    private fun loadData() {
        // The callback is bound to this fragment. The status flag is not checked: each result
        // replaces items, rebuilds the list and hides the progress view.
        repository.loadAsync(object : ActivityBoundCallback<ItemList3>(this) {
            override fun onResult(status: Boolean, response: ItemList3) {
                items = response
                setupList()
                hideProgress()
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.surveys
    }
}
