/*
 * Shows one workforce job to its customer and lets them move it to another state or rate it. The
 * job comes from the "item" JSON argument or is fetched by "item_id" in reload, and bindJobDetails
 * then fills the layout from the job and from the cached job configuration for the job's current
 * state. The job field is shared state: it is replaced by matching PostEvents, fetch results,
 * modified offline copies and transition results, and each replacement is followed by a rebind.
 * Transition buttons lead to handleTransition, which either opens a field editor or confirms and
 * uploads the new state, online or staged offline depending on the workforce config.
 */
package io.aida.plato.activities.workforce

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.android.gms.maps.SupportMapFragment
import com.squareup.picasso.Picasso

import de.greenrobot.event.EventBus
import de.hdodenhof.circleimageview.CircleImageView

import io.aida.plato.activities.base.ItemFragment
import io.aida.plato.activities.connects.ShowImageModalActivity
import io.aida.plato.activities.posts.PostEvent
import io.aida.plato.model.Job
import io.aida.plato.model.JobTransition
import io.aida.plato.model.OfflineJobEntry
import io.aida.plato.model.JobField
import io.aida.plato.model.RuleList
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R
import io.aida.plato.repository2.JobLogUploader
import io.aida.plato.repository2.JobRatingsRepository
import io.aida.plato.repository2.JobsConfigurationRepository
import io.aida.plato.repository2.JobsRepository
import io.aida.plato.repository2.OrganisationService
import io.aida.plato.repository2.ResultCallback
import io.aida.plato.resources.AppIds.ViewIds
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.StringUtils
import io.aida.plato.util.Toasts
import io.aida.plato.util.json.JsonBuilder
import io.aida.plato.util.json.JsonParser

import java.text.SimpleDateFormat

/**
 * Uses level, featureId, palette, strings, tracker and the loading, retry and progress views
 * inherited from ItemFragment. The overridden hooks below (setupData, refresh, bindContent,
 * reload, onProgressHidden) are called by that base class in its own order.
 */
class CustomerJobFragment : ItemFragment() {
    /**
     * Child map fragment hosted in map_container. initMap finds it or creates it, and calls
     * getMapAsync on it.
     */
    private var mapFragment: SupportMapFragment? = null
    /**
     * Built from the feature's config in onCreate. Its getOfflineTransitions flag is read with !!,
     * so a null flag throws. The flag decides whether pending local copies override the shown job
     * and whether transitions are staged or created directly.
     */
    lateinit private var connectivity: WorkforceConfig
    /**
     * Set only when the "item" argument is empty. reload passes it to fetchJob.
     */
    private var itemId: String? = null
    /**
     * The job currently on screen. It is null until it is parsed from arguments or fetched. Nearly
     * every use dereferences it with !!, so bindJobDetails and the click handlers must only run
     * once it is set.
     */
    private var job: Job? = null
    /**
     * Configuration repository whose cached copy decides which read-only sections, extra fields
     * and field groups show for each job state.
     */
    lateinit private var jobStore: JobsConfigurationRepository

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Arguments must exist. A non-empty "item" JSON wins over "item_id", so exactly one of job
        // and itemId is filled here.
        val args = this.arguments!!
        if (StringUtils.isNotEmpty(args.getString("item"))) {
            this.job = Job(JsonParser.parse(args.getString("item")))
        } else {
            this.itemId = args.getString("item_id")
        }

        // Looks up this fragment's feature in the current organisation. The result is dereferenced
        // without a check, so the feature must exist when the fragment is created.
        val organisationService = OrganisationService(this.activity, this.level)
        val workforceChild = organisationService.current().getFeatureById(this.featureId)
        this.connectivity = WorkforceConfig(workforceChild.config)
        this.jobStore = JobsConfigurationRepository(this.activity, this.featureId, this.level)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registration here pairs with unregister in onDestroyView. Events therefore only arrive
        // while a view exists, which bindJobDetails needs because it calls requireView throughout.
        EventBus.getDefault().register(this)
    }

    /**
     * EventBus handler picked up by its onEvent name. Only "JOB" events whose jobKey equals the
     * shown job's replace it. While job is still null (a fetch is pending), every event is
     * ignored.
     */
    fun onEvent(event: PostEvent) {
        if (event.type == "JOB") {
            val job1 = Job(JsonParser.parse(event.data))
            if (this.job != null && job1.jobKey == this.job!!.jobKey) {
                this.job = job1
                this.bindJobDetails()
            }
        }
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * Rebinds once the progress indicator goes away, but only if a job is already present.
     */
    override fun onProgressHidden() {
        if (this.job != null) {
            this.bindJobDetails()
        }
    }

    /**
     * Wires the rate button once. The listener reads job at click time, so it sends whichever job
     * is current then. Whether the button is visible is decided later by bindJobDetails.
     */
    override fun setupData() {
        val rate = this.requireView().findViewById<View>(ViewIds.rate) as Button


        rate.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(this@CustomerJobFragment.activity, CustomerJobRatingModalActivity::class.java)
                val intentBuilder = IntentBuilder(intent).putParcelable("level", this@CustomerJobFragment.level).putString("feature_id", this@CustomerJobFragment.featureId)
                // The job is serialised with toString and passed as the "job" extra. It must be
                // non-null, which holds because the button is only made visible after a bind.
                intentBuilder.putString("job", (this@CustomerJobFragment.job!!.toString()) as String).apply()
                this@CustomerJobFragment.activity!!.startActivity(intent)
            }
        })
    }

    /**
     * Rebuilds the whole screen from job. It first hides the optional sections so that a rebind
     * after a state change leaves nothing stale showing. It then reveals each section only if
     * readOnlyDefaultFields lists the current state for it, and finally rebuilds the action
     * buttons, extra fields and rate button.
     */
    private fun bindJobDetails() {
        val locationContainer = this.requireView().findViewById<View>(ViewIds.location_container) as LinearLayout
        locationContainer.visibility = View.GONE
        (this.requireView().findViewById<View>(ViewIds.category) as TextView).visibility = View.GONE
        (this.requireView().findViewById<View>(ViewIds.description) as TextView).visibility = View.GONE
        val scheduledTimeContainer = this.requireView().findViewById<View>(ViewIds.scheduled_time_container) as LinearLayout
        scheduledTimeContainer.visibility = View.GONE
        val jobConfigurationRepository = this.jobStore
        // Reads the cached configuration only. No fetch happens here, so the configuration must
        // already have been cached before binding.
        val jobConfiguration = jobConfigurationRepository.getCached()
        val additionalFieldGroups = jobConfiguration.additionalFieldGroups
        val requiredFieldGroups = additionalFieldGroups.getGroupsForState(this.job!!.state)
        val readOnlyDefaultFields = jobConfiguration.readOnlyDefaultFields
        if (connectivity.getOfflineTransitions()!!) {
            // A locally modified copy that is still waiting to sync replaces the shown job
            val jobLogUploader1 = JobLogUploader(this.activity, this.featureId, this.level, false)
            // Looks up local entries for this jobKey. Every non-null entry marked modified
            // replaces job, so with several modified entries the last one in iteration order is
            // what gets shown.
            val offlineJobEntry1 = jobLogUploader1.getItem(this.job!!.jobKey)
            for (j in offlineJobEntry1) {
                if (j != null) {
                    if (j.isModified()) {
                        this.job = j.getJob()
                    }
                }
            }
        }
        (this.requireView().findViewById<View>(ViewIds.job_id) as TextView).setText(this.job!!.displayId)
        // Location section: the address is shown when the job has a location. The map is shown
        // only when both latitude and longitude are non-null. Otherwise the map container is
        // hidden, and without a location the address card and label are hidden too.
        if (readOnlyDefaultFields.hasLocationState(this.job!!.state)) {
            (this.requireView().findViewById<View>(ViewIds.location_container) as LinearLayout).setVisibility(View.VISIBLE)
            if (job!!.hasLocation()) {
                val address1 = this.requireView().findViewById<View>(ViewIds.address) as TextView
                address1.setText(job!!.address)
                if (job!!.location.latitude == null || job!!.location.longitude == null) {
                    (this.requireView().findViewById<View>(ViewIds.map_container) as RelativeLayout).setVisibility(View.GONE)
                } else {
                    // Map setup runs 1000 ms later on the current thread's looper. The isAttached
                    // check skips it if the fragment was detached in the meantime. Each rebind
                    // posts another delayed call, and initMap reuses an existing map fragment
                    // rather than adding a second one.
                    Handler().postDelayed(object : Runnable {
                        override fun run() {
                            if (this@CustomerJobFragment.isAttached()) {
                                this@CustomerJobFragment.initMap()
                            }
                        }
                    }, 1000L)
                }
            } else {
                (this.requireView().findViewById<View>(ViewIds.address_card) as RelativeLayout).setVisibility(View.GONE)
                (this.requireView().findViewById<View>(ViewIds.location_label) as TextView).setVisibility(View.GONE)
            }
        }
        // The description is shown only when the state allows it and the text is non-empty.
        // Otherwise it stays hidden from the reset at the top.
        if (readOnlyDefaultFields.hasDescriptionState(this.job!!.state)) {
            if (StringUtils.isNotEmpty(job!!.description)) {
                (this.requireView().findViewById<View>(ViewIds.description) as TextView).setVisibility(View.VISIBLE)
                (this.requireView().findViewById<View>(ViewIds.description) as TextView).setText(job!!.description)
            }
        }
        if (readOnlyDefaultFields.hasScheduledTimeState(this.job!!.state)) {
            (this.requireView().findViewById<View>(ViewIds.scheduled_time_container) as LinearLayout).setVisibility(View.VISIBLE)
            // Renders abbreviated weekday, abbreviated month, day of month and 12-hour time with
            // an AM/PM marker, using the default locale.
            val dateFormatter = SimpleDateFormat("EEE, MMM d, h:mm a")
            val time = this.requireView().findViewById<View>(ViewIds.scheduled_time) as TextView
            time.setText(dateFormatter.format(this.job!!.time))
        }
        // An empty category title hides the category even when the state allows it.
        if (readOnlyDefaultFields.hasJobTypeState(this.job!!.state)) {
            val category = this.job!!.category
            val categoryTitle = category.title
            if (StringUtils.isEmpty(categoryTitle)) {
                (this.requireView().findViewById<View>(ViewIds.category) as TextView).setVisibility(View.GONE)
            } else {
                (this.requireView().findViewById<View>(ViewIds.category) as TextView).setVisibility(View.VISIBLE)
                (this.requireView().findViewById<View>(ViewIds.category) as TextView).setText(categoryTitle)
            }
        }
        // The worker card appears only when a worker is assigned. The photo falls back to the
        // bundled default drawable, and designation and company are each hidden when empty.
        if (job!!.hasWorkerId()) {
            (this.requireView().findViewById<View>(ViewIds.worker_container) as RelativeLayout).setVisibility(View.VISIBLE)
            val worker = job!!.worker
            (this.requireView().findViewById<View>(ViewIds.name) as TextView).setText(worker.fullName)
            if (StringUtils.isNotEmpty(worker.photoUrl)) {
                Picasso.get().load(worker.photoUrl).into(this.requireView().findViewById<View>(ViewIds.image) as CircleImageView as ImageView)
            } else {
                Picasso.get().load(R.drawable.profile_default).into(this.requireView().findViewById<View>(ViewIds.image) as CircleImageView as ImageView)
            }
            if (StringUtils.isNotEmpty(worker.designation)) {
                (this.requireView().findViewById<View>(ViewIds.designation) as TextView).setVisibility(View.VISIBLE)
                (this.requireView().findViewById<View>(ViewIds.designation) as TextView).setText(worker.designation)
            } else {
                (this.requireView().findViewById<View>(ViewIds.designation) as TextView).setVisibility(View.GONE)
            }
            if (StringUtils.isNotEmpty(worker.company)) {
                (this.requireView().findViewById<View>(ViewIds.company) as TextView).setVisibility(View.VISIBLE)
                (this.requireView().findViewById<View>(ViewIds.company) as TextView).setText(worker.company)
            } else {
                (this.requireView().findViewById<View>(ViewIds.company) as TextView).setVisibility(View.GONE)
            }
        } else {
            (this.requireView().findViewById<View>(ViewIds.worker_container) as RelativeLayout).setVisibility(View.GONE)
        }
        (this.requireView().findViewById<View>(ViewIds.rate) as Button).setVisibility(View.GONE)
        (this.requireView().findViewById<View>(ViewIds.act1) as Button).setVisibility(View.GONE)
        (this.requireView().findViewById<View>(ViewIds.act2) as Button).setVisibility(View.GONE)
        (this.requireView().findViewById<View>(ViewIds.act3) as Button).setVisibility(View.GONE)
        // Gets the transitions visible to the current user as a customer. The rate and action
        // buttons were hidden just above, so only buttons re-enabled here stay on screen.
        val user = tracker.currentUser
        val jobTransitions = job!!.getCustomerVisibleTransitions(user)
        val transitionCount: Int = jobTransitions.size
        // There are only three action buttons, so transitions beyond the third get no button. For
        // example, four transitions fill act1 to act3 and the fourth is not offered. Each listener
        // captures its own jobTransition value, so every button triggers its own transition.
        for (idx in 0 until transitionCount) {
            val jobTransition = jobTransitions.get(idx) as JobTransition
            if (idx == 0) {
                (this.requireView().findViewById<View>(ViewIds.act1) as Button).setVisibility(View.VISIBLE)
                (this.requireView().findViewById<View>(ViewIds.act1) as Button).setText(jobTransition.title)
                (this.requireView().findViewById<View>(ViewIds.act1) as Button).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        this@CustomerJobFragment.handleTransition(jobTransition)
                    }
                })
            }
            if (idx == 1) {
                (this.requireView().findViewById<View>(ViewIds.act2) as Button).setVisibility(View.VISIBLE)
                (this.requireView().findViewById<View>(ViewIds.act2) as Button).setText(jobTransition.title)
                (this.requireView().findViewById<View>(ViewIds.act2) as Button).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        this@CustomerJobFragment.handleTransition(jobTransition)
                    }
                })
            }
            if (idx == 2) {
                (this.requireView().findViewById<View>(ViewIds.act3) as Button).setVisibility(View.VISIBLE)
                (this.requireView().findViewById<View>(ViewIds.act3) as Button).setText(jobTransition.title)
                (this.requireView().findViewById<View>(ViewIds.act3) as Button).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        this@CustomerJobFragment.handleTransition(jobTransition)
                    }
                })
            }
        }
        // Extra fields for the current state come from the configuration, and the group list was
        // taken from the job's state at the start of this method.
        val additionalFields = jobConfiguration.additionalFields
        val customerFields = additionalFields.getFieldsForState(this.job!!.state)
        // The section is hidden only when both lists are empty. Otherwise fields_container is
        // cleared first, so repeated binds do not duplicate rows.
        if (customerFields.size == 0 && requiredFieldGroups.size == 0) {
            (this.requireView().findViewById<View>(ViewIds.additional_fields_container) as LinearLayout).setVisibility(View.GONE)
        } else {
            (this.requireView().findViewById<View>(ViewIds.fields_container) as LinearLayout).removeAllViews()
            (this.requireView().findViewById<View>(ViewIds.additional_fields_container) as LinearLayout).setVisibility(View.VISIBLE)
            val layoutInflater = LayoutInflater.from(this.activity)

            val fieldCount: Int = customerFields.size
            // Each plain field gets its own inflated row, added to the container before
            // bindFieldView fills it with the job's stored value for that field id.
            for (fieldIndex in 0 until fieldCount) {
                val operatorFieldView = layoutInflater.inflate(R.layout.job_additional_field, null, false)
                val field = customerFields.get(fieldIndex) as JobField
                val value = this.job!!.getAdditionalField(field.id)
                (this.requireView().findViewById<View>(ViewIds.fields_container) as LinearLayout).addView(operatorFieldView)
                this.bindFieldView(customerFields, fieldIndex, operatorFieldView, value)
            }
            // Each group gets a header row whose star, filled count and expand icon are hidden,
            // making it a plain read-only title. The group's required fields for the current state
            // follow as rows.
            for (fieldGroup in requiredFieldGroups) {
                val groupView = layoutInflater.inflate(R.layout.user_field_group, null, false)
                val groupName = groupView.findViewById<View>(R.id.group_name) as TextView
                val filled = groupView.findViewById<View>(R.id.group_filled) as TextView
                val star = groupView.findViewById<View>(R.id.star) as TextView
                val expandCollapseIcon = groupView.findViewById<View>(R.id.exapand_collapse_icon) as ImageView
                star.setVisibility(View.GONE)
                filled.setVisibility(View.GONE)
                expandCollapseIcon.setVisibility(View.GONE)
                groupName.setTextColor(palette.textOnBgColor())
                groupName.setText(fieldGroup.name)
                (this.requireView().findViewById<View>(ViewIds.fields_container) as LinearLayout).addView(groupView)
                // Only the fields the group marks as required for this state are listed under its
                // header.
                val requiredGroupFields = fieldGroup.getRequiredFieldsForState(this.job!!.state)
                val groupFieldCount: Int = requiredGroupFields.size
                for (groupFieldIndex in 0 until groupFieldCount) {
                    val v = layoutInflater.inflate(R.layout.job_additional_field, null, false)
                    val groupField = requiredGroupFields.get(groupFieldIndex) as JobField
                    val fieldValue = this.job!!.getAdditionalField(groupField.id)
                    (this.requireView().findViewById<View>(ViewIds.fields_container) as LinearLayout).addView(v)
                    this.bindFieldView(requiredGroupFields, groupFieldIndex, v, fieldValue)
                }
            }
        }
        // Rating is offered only when the job is complete for the customer and
        // JobRatingsRepository holds no rating for this jobKey. Once a rating is stored, the
        // button stays hidden on later binds.
        val customerComplete = this.job!!.isCustomerComplete
        if (customerComplete) {
            val ratingsRepository = JobRatingsRepository(this.activity, this.featureId, this.level)
            if (ratingsRepository.getItem(this.job!!.jobKey) == null) {
                (this.requireView().findViewById<View>(ViewIds.rate) as Button).setVisibility(View.VISIBLE)
            }
        }
        (this.requireView().findViewById<View>(ViewIds.status) as TextView).setText(job!!.state.title)
        (this.requireView().findViewById<View>(ViewIds.status_message) as TextView).setText(job!!.state.customerMessage)
    }

    /**
     * Fills one inflated field row from fields[index]. An empty value shows the
     * "job.labels.no_data" string and hides the image. Otherwise the value is passed through the
     * field's formatValue. Data types nine and ten are shown as an image loaded from that
     * formatted value, and tapping it opens ShowImageModalActivity with it as "url". All other
     * types show as text.
     */
    private fun bindFieldView(fields: RuleList, index: Int, operatorFieldView: View, value: String) {
        val field = fields.get(index)
        val card = operatorFieldView.findViewById<View>(R.id.card)
        val image = operatorFieldView.findViewById<ImageView>(com.facebook.R.id.image)
        val text = operatorFieldView.findViewById<TextView>(com.facebook.R.id.text)
        val label = operatorFieldView.findViewById<View>(R.id.label) as TextView
        val cardViews = listOf<TextView>(label, text)
        // Card and text colours are applied before content, so every row is styled the same
        // whatever branch follows.
        palette.applyCardAndTexts(card, cardViews, ArrayList())
        label.setText(field.name)
        if (StringUtils.isEmpty(value)) {
            text.setText(strings!!.getString("job.labels.no_data"))
            image.setVisibility(View.GONE)
        } else {
            // The formatted value shadows the parameter from here on, so the image URL and the
            // text both use the formatted form.
            val value = field.formatValue(value)
            if (field.isDataTypeNine || field.isDataTypeTen) {
                text.setVisibility(View.GONE)
                image.setVisibility(View.VISIBLE)
                Picasso.get().load(value).into(image)
                image.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        val intent = Intent(this@CustomerJobFragment.activity, ShowImageModalActivity::class.java)
                        IntentBuilder(intent).putParcelable("level", this@CustomerJobFragment.level).putString("url", value as String).apply()
                        this@CustomerJobFragment.activity!!.startActivity(intent)
                    }
                })
            } else {
                text.setVisibility(View.VISIBLE)
                image.setVisibility(View.GONE)
                text.setText(value)
            }
        }
    }

    /**
     * A transition that involves the customer's extra fields, visible default fields or required
     * field groups opens EditAdditionalJobFieldsActivity. That activity gets the job, the
     * transition, is_customer set to true and the select_store flag. Any other transition asks for
     * confirmation and, on Continue, uploads the job in its target state.
     */
    private fun handleTransition(transition: JobTransition) {
        // A fresh repository instance is created here. The Continue handler reads the cache again
        // through it, so it sees the configuration as of the moment of confirmation.
        val jobConfigurationRepository = JobsConfigurationRepository(this.activity, this.featureId, this.level)
        val jobConfiguration = jobConfigurationRepository.getCached()
        if (jobConfiguration.additionalFields.hasCustomerTransition(transition)
            || jobConfiguration.defaultFields.hasCustomerVisibleTransition(transition)
            || jobConfiguration.hasRequiredFieldGroups(transition)) {
            val intent = Intent(this.activity, EditAdditionalJobFieldsActivity::class.java)
            val intentBuilder = IntentBuilder(intent).putParcelable("level", this.level).putString("feature_id", this.featureId)
            intentBuilder.putString("job", this.job!!.toString()).putBoolean("is_customer", true).putBoolean("select_store", transition.isSelectWorkforceStore).putString("job_transition", transition.toString()).apply()
            this.activity!!.startActivity(intent)
        } else {
            val builder = AlertDialog.Builder(this.activity!!)
            var confirmationMessage = transition.customerNotice
            // An empty customerNotice falls back to the word Confirm plus the title. For example,
            // a transition titled Close with no notice gets the dialog title "Confirm Close".
            if (StringUtils.isEmpty(confirmationMessage)) {
                confirmationMessage = "Confirm " + transition.title
            }
            val alertDialog = builder.setTitle(confirmationMessage).setMessage("Confirm")
            alertDialog.setPositiveButton("Continue", object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    val configuration = jobConfigurationRepository.getCached()
                    // Builds the payload. The job JSON gets additional_fields from the current
                    // job, and job_state set to the configured state whose id is
                    // transition.toStateId. That state must exist, because of the !!. The result
                    // is wrapped as an object with keys job, job_transition and item_id, where
                    // item_id is the jobKey.
                    var jobJson = JsonParser.parse(this@CustomerJobFragment.job!!.toString())
                    JsonParser.put(jobJson, "additional_fields", this@CustomerJobFragment.job!!.additionalFields)
                    val jobState = configuration.jobStates.getStateById(transition.toStateId)!!
                    JsonParser.put(jobJson, "job_state", JsonParser.parse(jobState.toString()))

                    jobJson = JsonBuilder().put("job", jobJson).put("job_transition", JsonParser.parse(transition.toString())).put("item_id", this@CustomerJobFragment.job!!.jobKey).build()

                    // With offline transitions on, the entry goes through stageAndCreate.
                    // Otherwise it goes through create. Both callbacks behave the same: success
                    // replaces job with the returned JSON, rebinds and shows a success toast, and
                    // failure shows a toast naming the transition.
                    val uploader = JobLogUploader(this@CustomerJobFragment.activity, this@CustomerJobFragment.featureId, this@CustomerJobFragment.level, false)
                    if (connectivity.getOfflineTransitions()!!) {
                        uploader.stageAndCreate(OfflineJobEntry(jobJson), object : ResultCallback<String>() {
                            override fun onResult(success: Boolean, data: String?) {
                                if (success) {
                                    this@CustomerJobFragment.job = Job(JsonParser.parse(data))
                                    this@CustomerJobFragment.bindJobDetails()
                                    Toasts.showAltToast(this@CustomerJobFragment.activity, "${transition.title} Successful!")
                                }
                                else {
                                    Toasts.showSecondaryToast(this@CustomerJobFragment.activity, "${transition.title} Failed to Sync, " + "It is saved locally!")
                                }
                            }
                        })
                    } else {
                        uploader.create(OfflineJobEntry(jobJson), object : ResultCallback<String>() {
                            override fun onResult(success: Boolean, data: String?) {
                                if (success) {
                                    this@CustomerJobFragment.job = Job(JsonParser.parse(data))
                                    this@CustomerJobFragment.bindJobDetails()
                                    Toasts.showAltToast(this@CustomerJobFragment.activity, "${transition.title} Successful!")
                                }
                                else {
                                    Toasts.showSecondaryToast(this@CustomerJobFragment.activity, "${transition.title} Failed to Sync, " + "It is saved locally!")
                                }
                            }
                        })
                    }
                }
            })
            // Cancel only closes the dialog. Nothing is uploaded or changed.
            alertDialog.setNegativeButton("Cancel", DialogInterface.OnClickListener { _, _ -> })
            alertDialog.create().show()
        }

    }

    /**
     * Expects job to have a location with both coordinates, as checked before the delayed call.
     * Reuses a map fragment already in map_container, for example after a rebind, and otherwise
     * adds a new one. The map is drawn by LocationMapCallback with the same coordinates.
     */
    private fun initMap() {
        val lat = this.job!!.location.latitude
        val lng = this.job!!.location.longitude
        val childFragmentManager = this.getChildFragmentManager()
        this.mapFragment = childFragmentManager.findFragmentById(R.id.map_container) as SupportMapFragment?
        if (this.mapFragment == null) {
            this.mapFragment = SupportMapFragment.newInstance()
            val t = childFragmentManager.beginTransaction()
            // The commit is asynchronous, but getMapAsync is called on the fragment instance
            // directly below, so it does not wait for the transaction.
            t.replace(R.id.map_container, this@CustomerJobFragment.mapFragment!!).commit()
        }

        val mapContainer = this.requireView().findViewById<RelativeLayout>(ViewIds.map_container)
        mapContainer.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Tapping the container opens a VIEW intent whose daddr query is latitude and
                // longitude joined by a comma. For example, 12.5 and 77.25 give daddr=12.5,77.25.
                val intent = Intent("android.intent.action.VIEW", Uri.parse((((("http://maps.google.com/maps" + "?daddr=") as String) + lat) + ",") + lng))
                this@CustomerJobFragment.startActivity(intent)
            }
        })
        mapFragment!!.getMapAsync(LocationMapCallback(lat, lng))
    }

    /**
     * Applies palette colours only, with no data binding. The cards, labels and separator take
     * card and text colours, the location label sits on the gradient, and category, status and the
     * clock icon use the secondary colour. act2 gets the primary button style, while rate, act1
     * and act3 get the secondary style.
     */
    override fun refresh() {
        palette.applyCardAndTexts(this.requireView().findViewById<View>(ViewIds.card) as LinearLayout, listOf<TextView>((this.requireView().findViewById<View>(ViewIds.description) as TextView), this.requireView().findViewById<View>(ViewIds.job_id) as TextView, this.requireView().findViewById<View>(ViewIds.job_id_label) as TextView, this.requireView().findViewById<View>(ViewIds.scheduled_time_label) as TextView), ArrayList<TextView>())

        val statusContainer = this.requireView().findViewById<View>(ViewIds.status_container) as LinearLayout
        val textViews = listOf<TextView>(this.requireView().findViewById<View>(ViewIds.status_message) as TextView)
        palette.applyCardAndTexts(statusContainer, textViews, ArrayList<TextView>())
        palette.applyGradientWithTexts(this.view, listOf<TextView>((this.requireView().findViewById<View>(ViewIds.location_label) as TextView)), ArrayList())

        val category = this.requireView().findViewById<View>(ViewIds.category) as TextView
        val secondaryColor = palette.secondaryColor()
        category.setTextColor(secondaryColor)
        palette.applyCardAndTexts(this.requireView().findViewById<View>(ViewIds.address_card) as RelativeLayout, listOf<TextView>((this.requireView().findViewById<View>(ViewIds.address) as TextView), this.requireView().findViewById<View>(ViewIds.address_label) as TextView), ArrayList())

        palette.applyCardAndTexts(this.requireView().findViewById<View>(ViewIds.worker_container) as RelativeLayout, listOf<TextView>((this.requireView().findViewById<View>(ViewIds.name) as TextView), this.requireView().findViewById<View>(ViewIds.designation) as TextView, this.requireView().findViewById<View>(ViewIds.company) as TextView), ArrayList<TextView>())

        palette.applyCardAndTexts(this.requireView().findViewById<View>(ViewIds.scheduled_time_card) as RelativeLayout, listOf<TextView>(this.requireView().findViewById<View>(ViewIds.scheduled_time) as TextView, this.requireView().findViewById<View>(ViewIds.address_label) as TextView), ArrayList<TextView>())

        val secondaryButtons = listOf<Button>(this.requireView().findViewById<View>(ViewIds.rate) as Button, this.requireView().findViewById<View>(ViewIds.act1) as Button, this.requireView().findViewById<View>(ViewIds.act3) as Button)
        palette.applySecondaryButtons(secondaryButtons)
        val primaryButtons = listOf<Button>(this.requireView().findViewById<View>(ViewIds.act2) as Button)
        palette.applyPrimaryButtons(primaryButtons)


        val status = this.requireView().findViewById<View>(ViewIds.status) as TextView
        status.setTextColor(palette.secondaryColor())
        val scheduledTimeIcon = this.requireView().findViewById<View>(ViewIds.scheduled_time_icon) as ImageView
        // The clock drawable is tinted to the secondary colour rather than being used as bundled.
        scheduledTimeIcon.setImageBitmap(ImageUtils.tintedBitmap(this@CustomerJobFragment.activity!!, R.drawable.clock_selected, palette.secondaryColor()))

        val separator = this.requireView().findViewById<View>(ViewIds.card_separator_address) as View
        separator.setBackgroundColor(palette.textOnCardColor())

        (this.requireView().findViewById<View>(ViewIds.address_label) as TextView).setText(strings!!.getString("global.labels.address"))
    }

    /**
     * Nothing to prepare here, because the views are filled in bindJobDetails and styled in
     * refresh.
     */
    override fun setupViews() {

    }

    /**
     * Hides the content and the retry overlay, shows the loading overlay and spins the progress
     * wheel, then fetches the job by itemId. When the fetch succeeds and the fragment is still
     * attached, it stores and binds the job and reveals the content. Every other outcome shows the
     * session error toast and the retry overlay.
     */
    override fun reload(force: Boolean) {
        (this.requireView().findViewById<View>(ViewIds.container) as RelativeLayout).visibility = View.GONE
        this@CustomerJobFragment.retryOverlay.visibility = View.GONE
        this@CustomerJobFragment.loadingOverlay.visibility = View.VISIBLE
        this@CustomerJobFragment.progressWheel.spin()
        val jobsRepository = JobsRepository(this.activity, this.featureId, this.level)
        jobsRepository.fetchJob(this.itemId, object : ResultCallback<Job>() {
            override fun onResult(success: Boolean, job: Job) {

                if (success && this@CustomerJobFragment.isAttached()) {
                    this@CustomerJobFragment.job = job
                    this@CustomerJobFragment.bindJobDetails()
                    this@CustomerJobFragment.loadingOverlay.visibility = View.GONE
                    (this@CustomerJobFragment.requireView().findViewById<View>(ViewIds.container) as RelativeLayout).setVisibility(View.VISIBLE)
                } else {
                    Toasts.showToast(this@CustomerJobFragment.activity, strings!!.getString("session.message.error"))
                    this@CustomerJobFragment.loadingOverlay.visibility = View.GONE
                    this@CustomerJobFragment.retryOverlay.visibility = View.VISIBLE
                }
            }
        })
    }

    /**
     * A job from arguments or an earlier fetch is bound at once. Otherwise reload(true) starts a
     * fetch, and the bind happens in its callback. hideProgress runs right after in both cases,
     * without waiting for the fetch.
     */
    override fun bindContent() {
        if (this.job != null) {
            bindJobDetails()
        } else {
            reload(true)
        }
        this.hideProgress()
    }

    /**
     * Layout inflated for this fragment. Every ViewIds lookup above expects its views to be
     * present.
     */
    override fun getLayoutId(): Int {
        return R.layout.customer_job
    }


}
