/*
 * Shows a customer's workforce jobs for one feature, with buttons for viewing reports and for
 * requesting a new job. onCreate must run first: it reads feature_id, builds both repositories and
 * seeds the job configuration from cache. bindContent starts loading only for a logged-in user.
 * onProgressHidden then requests the configuration and the jobs one after the other, and each
 * answer may call setupList, which rebuilds the adapter from the jobs and configuration held at
 * that moment. The two button handlers read jobConfiguration when clicked, so they use whatever
 * configuration was loaded last.
 */
package io.aida.plato.activities.workforce

import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import io.aida.plato.activities.base.StarterFragment
import io.aida.plato.activities.workforce.reports.CustomerReportSelectionModalActivity
import io.aida.plato.activities.workforce.reports.excel.JobReportModalActivity
import io.aida.plato.components.feed.GenericEndlessScrollListener
import io.aida.plato.model.DatedEntryList
import io.aida.plato.model.Job
import io.aida.plato.model.JobConfig
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R
import io.aida.plato.repository2.JobsConfigurationRepository
import io.aida.plato.repository2.JobsRepository
import io.aida.plato.repository2.OrganisationService
import io.aida.plato.repository2.ResultCallback
import io.aida.plato.resources.AppIds
import io.aida.plato.util.Action
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.LoginGuard
import io.aida.plato.util.recycler.RecyclerUtils
import me.zhanghai.android.materialprogressbar.MaterialProgressBar
import org.json.JSONObject
import java.util.ArrayList
import java.util.Arrays

class WorkforceDefaultFragment : StarterFragment() {

    /**
     * Starts empty, so a list built before the first successful fetch shows the no-data state.
     */
    private var jobs = DatedEntryList()
    /**
     * A placeholder built from an empty JSON object; onCreate replaces it with the cached
     * configuration.
     */
    private var jobConfiguration: JobConfig = JobConfig(JSONObject())

    /**
     * These stay null until onCreate sets them; later methods unwrap them with !!, so none of
     * those methods may run before onCreate.
     */
    private var jobsService: JobsRepository? = null
    private var jobConfigurationService : JobsConfigurationRepository? = null
    private var featureId : String? = null
    private var layoutManager : LinearLayoutManager? = null
    /**
     * Null until setupList first runs; onProgressHidden still passes it to RecyclerUtils.reset on
     * the first load.
     */
    private var jobsAdapter: JobListAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment must be created with an arguments bundle, or this throws; the id itself is
        // null if the key is absent.
        featureId =  arguments!!.getString("feature_id")
        jobsService = JobsRepository(activity, featureId, level)
        jobConfigurationService = JobsConfigurationRepository(activity, featureId, level)
        // The cached configuration gives the buttons and the list a configuration to read before
        // the request in onProgressHidden answers.
        jobConfiguration = jobConfigurationService!!.cached
        layoutManager = LinearLayoutManager(activity)
    }

    override fun onProgressHidden() {

        // Runs before each reload, using the adapter from the previous setupList, or null on the
        // first pass.
        RecyclerUtils.reset(jobsAdapter, layoutManager)

        val jobsContainer = view!!.findViewById(AppIds.ViewIds.jobs_loading_container) as RelativeLayout
        // The loading overlay stays visible until the configuration request answers, whether it
        // succeeds or fails.
        jobsContainer.visibility = View.VISIBLE
        jobConfigurationService!!.loadAll(object : ResultCallback<JobConfig>() {

            override fun onResult(success: Boolean, data: JobConfig) {
                // The view may be gone by the time the answer arrives; in that case the callback
                // returns without touching anything.
                val jobsContainer = (view ?: return).findViewById(AppIds.ViewIds.jobs_loading_container) as RelativeLayout
                jobsContainer.visibility = View.GONE

                // Rebuilding is skipped when the loaded configuration equals the one already held,
                // such as an unchanged cached copy; on failure the old configuration is kept.
                if (success && isAttached && jobConfiguration != data) {
                    jobConfiguration = data
                    setupList()
                }
            }
        })

        // Jobs are fetched only while the fragment is attached and, through LoginGuard, only for a
        // logged-in user.
        if(isAttached) {

            LoginGuard.runIfLoggedIn(activity, level, object : Action {
                override fun execute() {
                    jobsService!!.fetch("", "", object : ResultCallback<DatedEntryList>() {
                        override fun onResult(success: Boolean, data: DatedEntryList) {
                            // A failed or unchanged fetch leaves the previous jobs list in place.
                            if (success && isAttached && jobs != data) {
                                jobs = data
                            }
                            // This also runs after a failure, so while attached the list is
                            // rebuilt from the kept jobs and the progress indicator is hidden
                            // either way.
                            if (isAttached) {
                                setupList()
                                hideProgress()
                            }
                        }
                    })
                }
            })
        }

    }

    override fun setupViews() {
        // Only configures the RecyclerView here; its layout manager and adapter are set later in
        // setupList.
        val list = view!!.findViewById(AppIds.ViewIds.list) as RecyclerView
        RecyclerUtils.configure(list)
    }

    override fun setupData() {
        val showReportsBtn = view!!.findViewById(AppIds.ViewIds.show_reports_btn) as Button

        showReportsBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                val currentUser = tracker.currentUser

                // Templates are filtered for the current user at click time, using the
                // configuration held at that moment.
                val templates = jobConfiguration.reports.getTemplatesFor(currentUser)
                // With exactly one template the report screen opens directly; with none or with
                // several, for example 0 or 3, the user goes to the selection screen instead.
                if (templates.size == 1) {
                    val template = templates[0]
                    val intent = Intent(activity, JobReportModalActivity::class.java)
                    IntentBuilder(intent)
                            .putParcelable("level", level)
                            .putString("feature_id", featureId)
                            .putString("job_report", template.toString())
                            .apply()
                    activity!!.startActivity(intent)
                } else {
                    val intent = Intent(activity, CustomerReportSelectionModalActivity::class.java)
                    IntentBuilder(intent)
                            .putParcelable("level", level)
                            .putString("feature_id", featureId)
                            .apply()

                    activity!!.startActivity(intent)
                }
            }
        })

        val requestNewJobBtn = view!!.findViewById(AppIds.ViewIds.request_new_job) as Button
        requestNewJobBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Asks the user to log in first if needed; the job screen opens only through this
                // action.
                LoginGuard.runOrPromptLogin(activity, level, object : Action {
                    override fun execute() {

                        // A blank job built from an empty JSON object is passed on in its string
                        // form.
                        val job = Job(JSONObject())
                        val intent = Intent(activity, EditAdditionalJobFieldsActivity::class.java)
                        val intentBuilder = IntentBuilder(intent)
                                .putParcelable("level", level)
                                .putString("feature_id", featureId)
                                .putString("job", job.toString())
                                .putBoolean("is_customer", true)
                        // initialTransition must be non-null here or !! throws; setupList makes
                        // this button visible only when it is non-null.
                        intentBuilder.putString("job_transition", jobConfiguration.jobStates.initialTransition!!.toString())
                                .putBoolean("select_store", jobConfiguration.jobStates.initialTransition!!.isSelectWorkforceStore)
                                .apply()
                        activity!!.startActivity(intent)
                    }
                })
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.customer_workforce
    }

    override fun refresh() {
        // Applies palette colours and localised labels to the views, so the view must already
        // exist.
        palette.applyGradientWithTexts(view, Arrays.asList(view!!.findViewById(AppIds.ViewIds.no_data_message) as TextView), ArrayList())
        palette.applySecondaryButtons(Arrays.asList(view!!.findViewById(AppIds.ViewIds.request_new_job) as Button, view!!.findViewById(AppIds.ViewIds.show_reports_btn) as Button))
        palette.applyGradient(view!!.findViewById(AppIds.ViewIds.jobs_loading_container) as RelativeLayout)
        val progressIndicator = view!!.findViewById(AppIds.ViewIds.data_fetch_indicator) as MaterialProgressBar
        // The progress spinner is tinted with the secondary colour at half opacity (alpha .5).
        progressIndicator.setIndeterminateTintList(ColorStateList.valueOf(ImageUtils.withAlpha(palette.secondaryColor(), .5f)))
        (view!!.findViewById(AppIds.ViewIds.no_data_image) as ImageView).setImageBitmap(ImageUtils.tintedBitmap(activity!!, R.drawable.workforce_nodata, palette.textOnBgColor()))


        (view!!.findViewById(AppIds.ViewIds.no_data_message) as TextView).text = strings.getString("global.labels.no_jobs")

        val viewReportsBtn = view!!.findViewById(AppIds.ViewIds.show_reports_btn) as Button
        // The reports button label comes from the localised string table.
        viewReportsBtn.setText(strings.getString("job.labels.view_reports"))
    }

    override fun bindContent() {

        // Logged-in users get the full load through onProgressHidden; other users only have the
        // progress indicator hidden, so no jobs are fetched for them.
        LoginGuard.runOrFallback(activity, level, object : Action {
            override fun execute() {
                onProgressHidden()
            }
        }, object : Action {
            override fun execute() {
                hideProgress()
            }
        })

    }

    private fun setupList(){

        // The reports button is shown only to a logged-in user who has a template in the current
        // configuration; the fallback hides it otherwise.
        LoginGuard.runOrFallback(activity, level, object : Action {
            override fun execute(){

                val currentUser = tracker.currentUser
                if(jobConfiguration.reports.hasTemplateFor(currentUser)){
                    view!!.findViewById<View>(AppIds.ViewIds.show_reports_btn).visibility = View.VISIBLE
                } else {
                    view!!.findViewById<View>(AppIds.ViewIds.show_reports_btn).visibility = View.GONE
                }
            }
        }, object : Action {
            override fun execute(){
                    view!!.findViewById<View>(AppIds.ViewIds.show_reports_btn).visibility = View.GONE
            }
        })

        // A new scroll listener and adapter are built on every call, so each configuration or jobs
        // answer replaces the previous adapter.
        val endlessScrollListener = GenericEndlessScrollListener(jobsService, view, layoutManager, false)
        jobsAdapter = JobListAdapter(activity, jobs, level, featureId, jobConfiguration, endlessScrollListener, view)

        val list = view!!.findViewById(AppIds.ViewIds.list) as RecyclerView
        list.layoutManager = layoutManager

        list.setHasFixedSize(true)
        list.adapter = newAdapter(jobsAdapter)

        // An empty jobs list hides the RecyclerView and shows the no-data container in its place.
        if (jobs.isEmpty()) {
            view!!.findViewById<View>(AppIds.ViewIds.no_data_container).visibility = View.VISIBLE
            view!!.findViewById<View>(AppIds.ViewIds.list).visibility = View.GONE
        } else {
            view!!.findViewById<View>(AppIds.ViewIds.no_data_container).visibility = View.GONE
            view!!.findViewById<View>(AppIds.ViewIds.list).visibility = View.VISIBLE
        }

        // The request button is shown only if jobs have an initial transition and customers may create them
        LoginGuard.runIfLoggedIn(activity, level, object : Action {
            override fun execute() {
                val initialTransition = jobConfiguration.jobStates.initialTransition
                val organisationsService = OrganisationService(activity, level)
                // Looks up this feature in the current organisation to read its workforce
                // settings.
                val feature = organisationsService.current().getFeatureById(featureId)
                val config = feature.config
                val canCustomerCreateJob = WorkforceConfig(config).canCustomerCreateJob
                // Because of short-circuit evaluation, canCustomerCreateJob is unwrapped only when
                // a transition exists; if the flag is null at that point, !! throws.
                if(initialTransition != null && canCustomerCreateJob!!){
                    view!!.findViewById<View>(AppIds.ViewIds.request_new_job).visibility = View.VISIBLE
                    (view!!.findViewById(AppIds.ViewIds.request_new_job) as Button).setText(initialTransition.title)
                } else {
                    view!!.findViewById<View>(AppIds.ViewIds.request_new_job).visibility = View.GONE
                }
            }
        })
    }
}
