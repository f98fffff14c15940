/*
 * Shows a multi-step form that a worker or customer fills in to move a job through a transition,
 * then submits the result either through JobLogUploader or through JobsRepository. onCreate picks
 * the field definitions for the transition from the cached job configuration. setupViews3 turns
 * them into a flat JobList whose rows carry a section index, and the next/previous buttons move
 * currentStep through those sections after checking the current one. Field rows ask for photos or
 * locations by posting EventBus events; the handlers remember the row in selectedItem, and later
 * permission, activity-result and S3 upload callbacks write the value back into that row and
 * refresh the adapter. A required customer signature sends submission through a signature screen
 * first, and submission resumes from onActivityResult.
 */
package io.aida.plato.activities.workforce

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.support.design.widget.Snackbar
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.amazonaws.auth.CognitoCachingCredentialsProvider
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.regions.Region
import com.amazonaws.regions.Regions
import com.amazonaws.services.s3.AmazonS3Client
import com.crashlytics.android.Crashlytics
import com.flipboard.bottomsheet.BottomSheetLayout
import com.flipboard.bottomsheet.commons.MenuSheetView
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener
import com.yalantis.ucrop.UCrop
import de.greenrobot.event.EventBus
import io.nlopez.smartlocation.OnLocationUpdatedListener

import io.aida.plato.activities.base.StarterFragment
import io.aida.plato.activities.base.StringResolver
import io.aida.plato.activities.posts.PostEvent
import io.aida.plato.AppConfig
import io.aida.plato.components.aws.CognitoIdentityProvider
import io.aida.plato.model.AdditionalFieldGroup
import io.aida.plato.model.AdditionalFieldGroupList
import io.aida.plato.model.App
import io.aida.plato.model.Job
import io.aida.plato.model.JobConfig
import io.aida.plato.model.JobField
import io.aida.plato.model.JobField2
import io.aida.plato.model.JobFieldList
import io.aida.plato.model.JobTransition
import io.aida.plato.model.NamedEntityList
import io.aida.plato.model.NamedId
import io.aida.plato.model.OfflineJobEntry
import io.aida.plato.model.RuleList
import io.aida.plato.repository2.JobLogUploader
import io.aida.plato.repository2.JobsConfigurationRepository
import io.aida.plato.repository2.JobsRepository
import io.aida.plato.repository2.OrganisationService
import io.aida.plato.repository2.ResultCallback
import io.aida.plato.repository2.UserApiClient
import io.aida.plato.resources.AppIds
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R
import io.aida.plato.util.AppFiles
import io.aida.plato.util.ConfirmDialog
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.LocationPermissions
import io.aida.plato.util.StringUtils
import io.aida.plato.util.Toasts
import io.aida.plato.util.collections.Filters
import io.aida.plato.util.collections.Mapper
import io.aida.plato.util.collections.Predicate
import io.aida.plato.util.json.JsonBuilder
import io.aida.plato.util.json.JsonParser

import java.io.File
import java.io.IOException
import java.util.ArrayList
import java.util.Arrays
import java.util.Date
import java.util.UUID

import org.json.JSONObject

class WorkforceJobFormFragment : StarterFragment() {


    /**
     * Job being transitioned. Its field values prefill the form, and its JSON is the base that
     * submitJob merges the entered values into. It is replaced by the submitted or server-returned
     * job after a successful transition.
     */
    private var job: Job? = null
    /**
     * Transition being performed. It selects which fields and groups apply, and it supplies the
     * notices and the title shown in the final confirmation.
     */
    private var jobTransition: JobTransition? = null
    private var featureId: String? = null
    /**
     * Picks the customer rule set (customer fields, required groups, read-only defaults) instead
     * of the worker one, both here and per group in buildItems. The uploader receives the opposite
     * flag.
     */
    private var isCustomer: Boolean = false
    /**
     * When true, the store-code search panel is shown, and the form list and bottom bar stay
     * hidden until a store id is known.
     */
    private var selectStore: Boolean = false
    /**
     * Starts from the job and is replaced by a successful store lookup. It is written into the
     * submitted JSON as workforce_store_id.
     */
    private var workforceStoreId: String? = null
    private var jobService: JobsConfigurationRepository? = null
    /**
     * additionalJobFields and jobFieldList together form the first section, and each group in
     * jobFields forms one further section.
     */
    private var additionalJobFields: RuleList? = null
    private var jobFields: AdditionalFieldGroupList? = null
    private var jobFieldList: JobFieldList? = null
    private var featureConfig: App? = null
    private var jobSettings: WorkforceConfig? = null
    private var adapter: FormFieldAdapter? = null
    /**
     * Row that last asked for a photo or location through an EventBus event. Every async result
     * (location fix, picked place, uploaded file URL) is written into whichever row this holds
     * when the result arrives.
     */
    private var selectedItem: JobItem? = null
    /**
     * File that the camera writes to, or that a gallery bitmap is copied to. The crop step reads
     * this file and overwrites it.
     */
    private var imageFile: File? = null
    /**
     * Set from the signature screen's result. While it is null and a default field needs a
     * customer signature, submitJob opens that screen instead of submitting.
     */
    private var signaturePath: String? = null

    private var jobRepository: JobConfig? = null
    /**
     * Zero-based index of the visible section. It must match JobItem positions, the adapter's
     * section index and the finish-button label.
     */
    private var currentStep = 0
    private var jobStore: JobsRepository? = null
    /**
     * All top-level form rows, rebuilt by setupViews3. Group rows hold their fields as children.
     */
    private var items = JobList()


    /**
     * Reads the job, the transition JSON and the flags from the arguments, which must be present
     * because they are dereferenced with !!. It then resolves the field definitions from the
     * configuration returned by getCached, which must not be null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val args = arguments!!

        job = Job(JsonParser.parse(args.getString("job")))

        jobTransition = JobTransition(JsonParser.parse(args.getString("job_transition")))

        featureId = args.getString("feature_id")

        isCustomer = args.getBoolean("is_customer", false)

        selectStore = args.getBoolean("select_store", false)

        this@WorkforceJobFormFragment.jobService = JobsConfigurationRepository(activity, featureId, level)


        jobRepository = jobService!!.getCached()
        // Workers get their field rules, the visible groups and the editable default fields.
        // Customers get the customer rules, the required groups and the read-only default fields.
        if (!isCustomer) {
            additionalJobFields = jobRepository!!.getWorkerFieldsFor(jobTransition)
            jobFields = jobRepository!!.getVisibleFieldGroupsFor(jobTransition)
            jobFieldList = jobRepository!!.getEditableDefaultFieldsFor(jobTransition)

        } else {
            additionalJobFields = jobRepository!!.getCustomerFieldsFor(jobTransition)
            jobFields = jobRepository!!.getRequiredFieldGroupsFor(jobTransition)
            jobFieldList = jobRepository!!.getReadOnlyDefaultFieldsFor(jobTransition)

        }

        workforceStoreId = job!!.workforceStoreId


        this@WorkforceJobFormFragment.featureConfig = OrganisationService(activity, level).current()

        // Feature settings for this feature id. Their offlineTransitions value decides which
        // submission path submitJob takes for jobs that have a key.
        jobSettings = WorkforceConfig(featureConfig!!.getFeatureById(featureId).config)

        strings = StringResolver(activity, level)


        jobStore = JobsRepository(activity, featureId, level)

    }

    /**
     * Registration here pairs with unregister in onDestroyView, so the onEvent handlers only run
     * while a view exists, which they need for requireView.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)
    }

    /**
     * A row is asking for an image. The handler remembers the row, then either goes straight to
     * the camera or offers a gallery/camera choice, depending on isFlagged.
     */
    fun onEvent(event: JobStatus) {
        selectedItem = event.job

        showImageSourceSheet(event.isFlagged)

    }

    /**
     * A row is asking for a location. The handler remembers the row, asks for fine-location
     * permission and fills the row when a fix arrives.
     */
    fun onEvent(event: JobWrapper) {
        selectedItem = event.job

        showLocationPermission()
    }

    /**
     * Rebuilds the whole form from the job and the configuration, keeping currentStep.
     */
    fun onEvent(event: JobPlaceholder) {
        setupViews3()
    }

    // Items that belong to the currently shown step
    private fun filterItemsForStore(): JobList {


        // Only top-level rows are compared; fields inside a group are reached through the group
        // row, which carries the section index. Example: with currentStep 1, only the first group
        // row matches, because default and additional rows all have position 0.
        val filtered = Filters.filter(items, object : Predicate<JobItem> {
            override fun test(input: JobItem): Boolean {
                return input.position == currentStep
            }
        })
        // The rows are copied into a JobList so the caller can use JobList's checks, such as
        // filterVisible and filterOutOfRange.
        val result = JobList()
        result.addAll(filtered)
        return result

    }

    /**
     * Requests fine-location permission through Dexter. On grant, it asks LocationPermissions for
     * a location and stores it in selectedItem as "longitude,latitude"; for example, longitude
     * 103.85 and latitude 1.29 give "103.85,1.29".
     */
    private fun showLocationPermission() {
        Dexter.checkPermission(object : PermissionListener {
            // Opens this app's system settings page. It is offered only after a permanent denial,
            // when the permission dialog can no longer appear.
            private val settingsListener = View.OnClickListener {
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                intent.data = Uri.parse("package:" + activity!!.applicationContext.packageName)
                startActivity(intent)
            }


            @SuppressLint("MissingPermission")
            override fun onPermissionGranted(response: PermissionGrantedResponse) {
                LocationPermissions.fetchLocation(activity, strings, object : OnLocationUpdatedListener {
                    override fun onLocationUpdated(location: Location) {
                        // Longitude comes first. The place-picker branch in onActivityResult
                        // writes the same order, so both sources produce one format.
                        selectedItem!!.value = (java.lang.Double.toString(location.longitude) + "," + java.lang.Double.toString(location.latitude))

                        // A full refresh is used because only the row object is known here, not
                        // its adapter position.
                        adapter!!.notifyDataSetChanged()
                    }
                })

            }

            override fun onPermissionDenied(response: PermissionDeniedResponse) {
                // Ordinary denials are silent; only a permanent denial shows the snackbar that
                // leads to settings.
                if (response.isPermanentlyDenied()) {
                    Snackbar.make(view!!, strings.getString("global.message.location_permission"), Snackbar.LENGTH_LONG)
                            .setAction("Settings", settingsListener)
                            .show()
                }
            }


            // The rationale step is skipped and the system request goes ahead at once.
            override fun onPermissionRationaleShouldBeShown(permission: PermissionRequest, token: PermissionToken) {
                token.continuePermissionRequest()
            }
        }, Manifest.permission.ACCESS_FINE_LOCATION)
    }

    /**
     * Unregistering before the view is destroyed keeps EventBus from delivering events that would
     * call requireView on a missing view.
     */
    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * Builds the form once content is ready, then hides the progress indicator.
     */
    override fun bindContent() {

        setupViews3()
        hideProgress()
    }

    /**
     * Wires the next, previous and store-search buttons. Each listener reads currentStep and items
     * at click time, so the listeners stay valid after setupViews3 rebuilds the list.
     */
    override fun setupData() {

        val next = requireView().findViewById<RelativeLayout>(AppIds.ViewIds.next_container)
        next.setOnClickListener {
            // Next checks only the current section: first for fields left empty, then for values
            // out of range. Each check names only the first failing label in its toast.
            val filteredItems = filterItemsForStore()

            // The full item list is passed along with the section's rows. The result is reported
            // as mandatory fields that are still empty.
            val missingMandatoryFields = filteredItems.filterVisible(items)
            if (missingMandatoryFields.size > 0) {
                Toasts.showSecondaryToast(activity, missingMandatoryFields[0].label + " " + strings.getString("job_form.message.empty"))
            } else {

                // filterItemsForStore is called again rather than reusing filteredItems; it
                // returns the same rows because currentStep has not changed.
                val invalidFields = filterItemsForStore().filterOutOfRange(items)

                if (invalidFields.size > 0) {
                    Toasts.showSecondaryToast(activity, invalidFields[0].label + " " + strings.getString("job_form.message.invalid"))

                } else {

                    // Counts one section per group, plus one for the default/additional section
                    // when either list is non-empty. Example: 3 groups plus some default fields
                    // give 4 steps, so the last index is 3; with no default or additional fields
                    // there are 3 steps and the last index is 2.
                    val steps = jobFields!!.size + (if (jobFieldList!!.size != 0 || additionalJobFields!!.size != 0) 1 else 0)

                    // On the last section, Next asks for confirmation, and submitJob runs only
                    // from the dialog's positive button.
                    if (currentStep == (steps - 1)) {

                        // Customers see customerNotice and workers see workerNotice. A blank
                        // notice falls back to the confirm label followed by the transition title.
                        var notice = jobTransition!!.customerNotice

                        if (!isCustomer) {
                            notice = jobTransition!!.workerNotice
                        }

                        if (StringUtils.isBlank(notice)) {
                            notice = strings.getString("job_form.labels.confirm") + " " + jobTransition!!.title
                        }

                        val dialogBuilder = AlertDialog.Builder(activity!!)
                        dialogBuilder.setMessage(notice).setTitle(strings.getString("job_form.labels.confirm"))
                        dialogBuilder.setPositiveButton(strings.getString("job_form.labels.submit"), DialogInterface.OnClickListener { _, _ -> submitJob() })
                        dialogBuilder.setCancelable(true)
                        dialogBuilder.setNegativeButton(strings.getString("global.labels.cancel"), DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
                        dialogBuilder.create().show()
                    } else {

                        // The adapter's section index must follow currentStep so that it shows the
                        // same rows that the checks above will test on the next click.
                        currentStep++
                        adapter!!.setSectionIndex(currentStep)
                        adapter!!.notifyDataSetChanged()
                        refreshFinishButton()

                    }
                }
            }
        }

        val previous = requireView().findViewById<RelativeLayout>(AppIds.ViewIds.previous_container)
        previous.setOnClickListener {
            // Previous does nothing on the first section and runs no checks.
            if (currentStep != 0) {
                currentStep--
                adapter!!.setSectionIndex(currentStep)
                adapter!!.notifyDataSetChanged()
                refreshFinishButton()
            }
        }


        // Looks up the typed store code, then validates the resulting store id. The button stays
        // disabled and dimmed while either call runs, and each branch that runs while attached
        // restores it.
        val storeSearch = requireView().findViewById<Button>(AppIds.ViewIds.workforce_store_search)
        storeSearch.setOnClickListener {
            requireView().findViewById<Button>(AppIds.ViewIds.workforce_store_search).isEnabled = false
            requireView().findViewById<Button>(AppIds.ViewIds.workforce_store_search).alpha = 0.5f
            jobStore!!.fetchWorkforceStore(requireView().findViewById<EditText>(AppIds.ViewIds.workforce_store_code).text.toString(), object : ResultCallback<NamedId>() {
                override fun onResult(success: Boolean, data: NamedId?) {
                    // Callbacks can arrive after the fragment has been detached; the isAttached
                    // checks guard every requireView call below.
                    if (this@WorkforceJobFormFragment.isAttached()) {
                        if (success) {

                            // The id is kept as soon as the lookup succeeds, whatever the
                            // validation below reports.
                            this@WorkforceJobFormFragment.workforceStoreId = data!!.id

                            jobStore!!.validateStore(this@WorkforceJobFormFragment.workforceStoreId, object : ResultCallback<JSONObject>() {
                                override fun onResult(success: Boolean, data: JSONObject?) {
                                    if (this@WorkforceJobFormFragment.isAttached()) {
                                        requireView().findViewById<Button>(AppIds.ViewIds.workforce_store_search).isEnabled = true
                                        requireView().findViewById<Button>(AppIds.ViewIds.workforce_store_search).alpha = 1.0f
                                        if (success) {
                                            // A positive count shows the "already selected"
                                            // message, and otherwise "successfully selected" is
                                            // shown. In both cases, confirming reveals the list
                                            // and bottom bar and hides the search panel.
                                            if (JsonParser.getInt(data, "count", 0) > 0) {
                                                ConfirmDialog.showConfirmDialog(this@WorkforceJobFormFragment.activity, level, strings.getString("job_form.labels.store_search"), strings.getString("job_form.labels.store_already_selected"), object : ResultCallback<Void>() {
                                                    override fun onResult(success: Boolean, data: Void?) {
                                                        if (success) {
                                                            requireView().findViewById<RecyclerView>(AppIds.ViewIds.list).visibility = View.VISIBLE
                                                            requireView().findViewById<LinearLayout>(AppIds.ViewIds.bottom_bar).visibility = View.VISIBLE
                                                            requireView().findViewById<RelativeLayout>(AppIds.ViewIds.workforce_store_select_container).visibility = View.GONE
                                                        }

                                                    }
                                                })
                                            } else {
                                                ConfirmDialog.showConfirmDialog(this@WorkforceJobFormFragment.activity, level, strings.getString("job_form.labels.store_search"), strings.getString("job_form.labels.store_successfully_selected"), object : ResultCallback<Void>() {
                                                    override fun onResult(success: Boolean, data: Void?) {
                                                        if (success) {
                                                            requireView().findViewById<RecyclerView>(AppIds.ViewIds.list).visibility = View.VISIBLE
                                                            requireView().findViewById<LinearLayout>(AppIds.ViewIds.bottom_bar).visibility = View.VISIBLE
                                                            requireView().findViewById<RelativeLayout>(AppIds.ViewIds.workforce_store_select_container).visibility = View.GONE
                                                        }
                                                    }
                                                })

                                            }
                                        } else {
                                            // When validation fails, the not-found message is
                                            // shown and the form stays hidden.
                                            ConfirmDialog.showConfirmDialog(this@WorkforceJobFormFragment.activity, level, strings.getString("job_form.labels.store_search"), strings.getString("job_form.labels.store_not_found"), VoidCallbackC())
                                        }
                                    }
                                }
                            })
                        } else {
                            requireView().findViewById<Button>(AppIds.ViewIds.workforce_store_search).isEnabled = true
                            requireView().findViewById<Button>(AppIds.ViewIds.workforce_store_search).alpha = 1.0f
                            // When the lookup fails, the button is re-enabled, the not-found
                            // message is shown and the form stays hidden.
                            ConfirmDialog.showConfirmDialog(this@WorkforceJobFormFragment.activity, level, strings.getString("job_form.labels.store_search"), strings.getString("job_form.labels.store_not_found"), VoidCallbackB())
                        }
                    }
                }
            })
        }
    }


    /**
     * Uses the same section count as the Next handler, written as nested conditions: the default
     * section counts when jobFieldList or additionalJobFields is non-empty. The label reads submit
     * only on the last index, for example index 3 of 4 sections.
     */
    private fun refreshFinishButton() {

        val size = jobFields!!.size + (if (jobFieldList!!.size == 0) (if (additionalJobFields!!.size == 0) 0 else 1) else 1)
        val finish = requireView().findViewById<TextView>(AppIds.ViewIds.finish)

        if (currentStep == size - 1) {
            finish.text = strings.getString("job_form.labels.submit")
        } else {
            finish.text = strings.getString("job_form.labels.next")
        }

    }

    /**
     * Completes the transition after making sure any required customer signature exists. Jobs with
     * a jobKey go through JobLogUploader as an OfflineJobEntry, either staged or created directly
     * depending on offlineTransitions. Jobs without a key are submitted through JobsRepository.
     */
    private fun submitJob() {

        // The signature result comes back with request code 1011. onActivityResult then stores
        // signaturePath and calls this method again, which now passes this check.
        if (signaturePath == null && jobFieldList!!.any { it.isCustomerSignature }) {
            val intent = Intent(activity, SignatureModalActivity::class.java)
            IntentBuilder(intent).putParcelable("level", level).putString("feature_id", featureId).putString("item", job!!.toString()).apply()
            startActivityForResult(intent, 1011)
            return
        }

        // items.toJson fills a builder seeded with workforce_store_id, and the result is merged
        // with a fresh parse of the job's JSON.
        val json = JsonParser.merge(
                items.toJson(
                        JsonBuilder(
                        ).put("workforce_store_id", this@WorkforceJobFormFragment.workforceStoreId)),
                JsonParser.parse(job!!.toString()))

        // The uploader receives the worker flag, which is the inverse of isCustomer.
        val uploader = JobLogUploader(activity, featureId, level, !isCustomer)

        // A non-empty jobKey selects the uploader path. The entry bundles the merged job, the
        // transition, the key as item_id and the signature path, which may be null.
        if (StringUtils.isNotEmpty(job!!.jobKey)) {
            val entry = OfflineJobEntry(
                    JsonBuilder()
                            .put("job", json)
                            .put("job_transition", JsonParser.parse(jobTransition!!.toString()))
                            .put("item_id", job!!.jobKey)
                            .put("signature_path", signaturePath)
                            .build())

            // offlineTransitions must not be null here. When it is true, the screen does not wait
            // for the upload: it posts the merged job as a PostEvent and finishes at once, and the
            // callback's toasts appear only if the fragment is still attached.
            if (jobSettings!!.offlineTransitions!!) {
                uploader.stageAndCreate(entry, object : ResultCallback<String>() {
                    override fun onResult(success: Boolean, data: String?) {
                        if (this@WorkforceJobFormFragment.isAttached()) {
                            if (success) {
                                Toasts.showAltToast(activity, strings.getString("job_form.message.success"))

                            } else {
                                Toasts.showSecondaryToast(activity, "${jobTransition!!.title} Failed to Sync, It is saved locally!")
                            }

                        }
                    }

                })
                job = Job(json)

                EventBus.getDefault().post(PostEvent(job!!.toString(), "JOB"))
                activity!!.finish()
            } else {
                // When offlineTransitions is false, the screen stays open until the call answers.
                // On success, the returned JSON replaces job, is broadcast, and the activity
                // finishes. On failure, the overlay is hidden and an error toast is shown.
                uploader.create(entry, object : ResultCallback<String>() {
                    override fun onResult(success: Boolean, data: String?) {
                        if (this@WorkforceJobFormFragment.isAttached()) {
                            if (success) {
                                job = Job(JsonParser.parse(data))

                                EventBus.getDefault().post(PostEvent(job!!.toString(), "JOB"))

                                Toasts.showAltToast(activity, strings.getString("job_form.message.success"))

                                activity!!.finish()
                            } else {
                                requireView().findViewById<RelativeLayout>(AppIds.ViewIds.overlay).visibility = View.GONE
                                Toasts.showSecondaryToast(activity, strings.getString("job_form.messages.error"))
                            }
                        }
                    }
                })
            }
        } else {
            // Without a jobKey, the merged job is submitted through JobsRepository. This path
            // posts no PostEvent, and it hides the keyboard before finishing.
            jobStore!!.submit(Job(json), object : ResultCallback<Job>() {
                override fun onResult(success: Boolean, data: Job?) {
                    if (!this@WorkforceJobFormFragment.isAttached()) return
                    if (success) {
                        Toasts.showAltToast(activity, strings.getString("job_form.message.success"))

                        ImageUtils.hideKeyboard(activity)

                        activity!!.finish()

                    } else {
                        requireView().findViewById<RelativeLayout>(AppIds.ViewIds.overlay).visibility = View.GONE
                        Toasts.showToast(activity, strings.getString("job_form.messages.error"))
                    }
                }
            })
        }
    }

    /**
     * Applies palette colours and tinted arrow icons to the navigation bar, the store search and
     * the code field, and sets their localised texts. It builds no form rows.
     */
    override fun setupViews() {

        val builder = this.palette
        builder.applyGradient(requireView().findViewById<BottomSheetLayout>(AppIds.ViewIds.bottomsheet))

        builder.applySecondaryColor(requireView().findViewById<RelativeLayout>(AppIds.ViewIds.previous_container))

        builder.applySecondaryWithTexts(
                requireView().findViewById<RelativeLayout>(AppIds.ViewIds.next_container),
                Arrays.asList(requireView().findViewById<TextView>(AppIds.ViewIds.finish)),
                ArrayList())


        requireView().findViewById<ImageView>(AppIds.ViewIds.previous).setImageBitmap(ImageUtils.tintedBitmap(activity!!, R.drawable.circled_left, builder.textOnSecondaryColor()))
        requireView().findViewById<ImageView>(AppIds.ViewIds.next).setImageBitmap(ImageUtils.tintedBitmap(activity!!, R.drawable.circled_right, builder.textOnSecondaryColor()))

        builder.applySecondaryButtons(Arrays.asList(requireView().findViewById<Button>(AppIds.ViewIds.workforce_store_search)))
        builder.applySurfaceColors(listOf(requireView().findViewById<EditText>(AppIds.ViewIds.workforce_store_code)))

        requireView().findViewById<Button>(AppIds.ViewIds.workforce_store_search).text = strings.getString("job_form.labels.store_code_search")
        requireView().findViewById<EditText>(AppIds.ViewIds.workforce_store_code).hint = strings.getString("job_form.labels.store_code")
    }

    /**
     * Decides what is visible, then rebuilds the rows and a new adapter at currentStep. When
     * selectStore is false, this method leaves the bottom bar's visibility untouched.
     */
    private fun setupViews3() {
        if (selectStore) {
            requireView().findViewById<EditText>(AppIds.ViewIds.workforce_store_code).visibility = View.VISIBLE
            requireView().findViewById<Button>(AppIds.ViewIds.workforce_store_search).visibility = View.VISIBLE
            if (workforceStoreId == null) {
                requireView().findViewById<RecyclerView>(AppIds.ViewIds.list).visibility = View.GONE
                requireView().findViewById<LinearLayout>(AppIds.ViewIds.bottom_bar).visibility = View.GONE
            } else {
                requireView().findViewById<RecyclerView>(AppIds.ViewIds.list).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(AppIds.ViewIds.bottom_bar).visibility = View.VISIBLE
                requireView().findViewById<RelativeLayout>(AppIds.ViewIds.workforce_store_select_container).visibility = View.GONE
            }
        } else {
            requireView().findViewById<RecyclerView>(AppIds.ViewIds.list).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(AppIds.ViewIds.workforce_store_select_container).visibility = View.GONE
        }

        val mLayoutManager = LinearLayoutManager(activity)

        // Each call creates new row objects from the values stored in job.
        items = buildItems()

        adapter = FormFieldAdapter(activity, childFragmentManager, items, level)
        adapter!!.setSectionIndex(currentStep)
        requireView().findViewById<RecyclerView>(AppIds.ViewIds.list).layoutManager = mLayoutManager
        requireView().findViewById<RecyclerView>(AppIds.ViewIds.list).setHasFixedSize(true)
        // The RecyclerView receives the adapter wrapped by newAdapter. This fragment keeps the
        // unwrapped FormFieldAdapter to set the section index and send change notifications.
        requireView().findViewById<RecyclerView>(AppIds.ViewIds.list).adapter = newAdapter(adapter)

        // Runs after the adapter exists, so the label matches the kept currentStep.
        refreshFinishButton()
    }


    /**
     * Builds the top-level rows in a fixed order: default fields, then additional fields, all at
     * position 0, then one group row per field group, each in its own later section with its
     * fields as children. Example: 2 default fields, 1 additional field and 2 groups give
     * positions 0, 0, 0, 1, 2.
     */
    private fun buildItems(): JobList {
        val jobListItems = JobList()

        // Default fields prefill from job.getFieldValue and have no range limits (Int.MIN_VALUE to
        // Int.MAX_VALUE). Only the job-type field gets choices, mapped from the configuration's
        // categories.
        val jobFieldItems = Filters.map(jobFieldList!!, object : Mapper<JobField2, JobItem>() {
            override fun map(input: JobField2): JobItem {

                if (input.isJobType) {
                    return JobItem(
                            input.keyName,
                            input.name,
                            input.typeCode,
                            input.isMandatory,
                            0,
                            NamedEntityList(
                                    Filters.map(
                                            jobRepository!!.categories,
                                            JobItemMapper())),
                            Int.MIN_VALUE,
                            Int.MAX_VALUE,
                            job!!.getFieldValue(input),
                            JobList(),
                            null,
                            null,
                            JSONObject())

                } else {
                    return JobItem(
                            input.keyName,
                            input.name,
                            input.typeCode,
                            input.isMandatory,
                            0,
                            NamedEntityList(),
                            Int.MIN_VALUE,
                            Int.MAX_VALUE,
                            job!!.getFieldValue(input),
                            JobList(),
                            null,
                            null,
                            JSONObject())
                }
            }
        })

        val additionalFieldItems = Filters.map(additionalJobFields!!, object : Mapper<JobField, JobItem>() {
            override fun map(input: JobField): JobItem {

                // These fields are shown as a select row, whatever their own dataType is.
                if (input.isDataTypeSix) {
                    // Options are limited to the values stored on the current user's linked field
                    val valueForAdditionalField = tracker.getCurrentUser()!!.getAdditionalField(input.additionalUserField.id)
                    // getCurrentUser must not be null. The user's stored value is split on commas
                    // with trailing empty pieces dropped, so "a,b," gives [a, b], and
                    // AllowedValueFilter then keeps the matching options.
                    val allowedValues = valueForAdditionalField.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    val allowedOptions = Filters.filter(input.additionalUserField.additionalOptions, AllowedValueFilter(allowedValues))
                    return JobItem(
                            input.fieldKey,
                            input.name,
                            JobItem.getTypeSelect(),
                            input.isMandatory,
                            0,
                            NamedEntityList(allowedOptions),
                            input.configMin,
                            input.configMax,
                            job!!.getAdditionalField(input.id),
                            JobList(),
                            input.dependencyKey,
                            input.dependencyOptions,
                            JSONObject())
                }
                // Other additional fields keep their own data type, options and configured
                // min/max. They prefill from the job's additional field with the same id.
                return JobItem(
                        input.fieldKey,
                        input.name,
                        input.dataType,
                        input.isMandatory,
                        0,
                        input.additionalJobFieldOptions,
                        input.configMin,
                        input.configMax,
                        job!!.getAdditionalField(input.id),
                        JobList(),
                        input.dependencyKey,
                        input.dependencyOptions,
                        JSONObject())
            }
        })

        // Group sections start after the default-field section, if there is one
        var sectionIndex = if (jobFieldItems.size == 0 && additionalFieldItems.size == 0) 0 else 1

        // sectionIndex is advanced inside the mapper, so group sections are numbered in the order
        // the mapper is called. Each group and all of its child fields share one index.
        val additionalInputFields = Filters.map(jobFields!!, object : Mapper<AdditionalFieldGroup, JobItem>() {
            override fun map(input: AdditionalFieldGroup): JobItem {

                var jobFieldEntries = JobList()


                // Each group applies the same worker/customer choice as onCreate to pick its
                // fields for this transition.
                var ruleList = RuleList()
                if (!isCustomer) {
                    ruleList = input.getWorkerFieldsFor(jobTransition)
                } else {
                    ruleList = input.getCustomerFieldsFor(jobTransition)
                }

                for (additionalJobField in ruleList) {

                    jobFieldEntries.add(
                            JobItem(
                                    additionalJobField.fieldKey,
                                    additionalJobField.name,
                                    additionalJobField.dataType,
                                    additionalJobField.isMandatory,
                                    sectionIndex,
                                    additionalJobField.additionalJobFieldOptions,
                                    additionalJobField.configMin,
                                    additionalJobField.configMax,
                                    job!!.getAdditionalField(additionalJobField.id),
                                    JobList(),
                                    additionalJobField.dependencyKey,
                                    additionalJobField.dependencyOptions,
                                    JSONObject()))
                }

                // Group row: type -1, never mandatory, with an empty value and no range limits.
                // Its children hold the actual inputs.
                val groupItem = JobItem(
                        input.groupId,
                        input.name,
                        -1,
                        false,
                        sectionIndex,
                        NamedEntityList(),
                        Int.MIN_VALUE,
                        Int.MAX_VALUE,
                        "",
                        jobFieldEntries,
                        null,
                        null,
                        JSONObject())
                sectionIndex++
                return groupItem

            }
        })


        // Default rows come first, so the section 0 rows sit ahead of the groups in the list.
        jobListItems.addAll(jobFieldItems)
        jobListItems.addAll(additionalFieldItems)
        jobListItems.addAll(additionalInputFields)

        return jobListItems
    }

    /**
     * With isTest false, the camera is requested straight away. Otherwise a bottom sheet offers
     * gallery or camera, with localised titles set after the menu is inflated. The caller passes
     * JobStatus.isFlagged as isTest.
     */
    private fun showImageSourceSheet(isTest: Boolean) {

        if (!isTest) {
            requestCameraPermission()
        } else {
            val menuSheetView =
                    MenuSheetView(
                            activity!!, MenuSheetView.MenuType.LIST, strings.getString("profile.labels.new_profile_pic"),
                            MenuSheetView.OnMenuItemClickListener { item ->
                                if (requireView().findViewById<BottomSheetLayout>(AppIds.ViewIds.bottomsheet).isSheetShowing()) {
                                    requireView().findViewById<BottomSheetLayout>(AppIds.ViewIds.bottomsheet).dismissSheet()
                                }
                                if (item.itemId == R.id.from_gallery) {

                                    // The gallery result comes back with request code 1001.
                                    openFilePicker(1001, "image/*")


                                } else if (item.itemId == R.id.take_photo) {

                                    requestCameraPermission()

                                }
                                true
                            })
            menuSheetView.inflateMenu(R.menu.pick_image)

            val menu = menuSheetView.menu

            val gallery = menu.findItem(R.id.from_gallery)
            val take = menu.findItem(R.id.take_photo)

            gallery.title = strings.getString("timeline.labels.from_gallery")
            take.title = strings.getString("timeline.labels.take_photo")

            requireView().findViewById<BottomSheetLayout>(AppIds.ViewIds.bottomsheet).showWithSheetView(menuSheetView)
        }
    }

    /**
     * The tap is ignored while another Dexter request is in progress. On grant, the camera
     * launches.
     */
    private fun requestCameraPermission() {

        if (!Dexter.isRequestOngoing()) {

            Dexter.checkPermission(object : PermissionListener {
                private val settingsListener = View.OnClickListener {
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    intent.data = Uri.parse("package:" + activity!!.applicationContext.packageName)
                    startActivity(intent)
                }


                override fun onPermissionGranted(response: PermissionGrantedResponse) {
                    launchCamera()
                }

                override fun onPermissionDenied(response: PermissionDeniedResponse) {
                    if (response.isPermanentlyDenied()) {
                        Snackbar.make(view!!, strings.getString("global.message.camera_permission"), Snackbar.LENGTH_LONG)
                                .setAction("Settings", settingsListener)
                                .show()
                    }
                }


                override fun onPermissionRationaleShouldBeShown(permission: PermissionRequest, token: PermissionToken) {
                    token.continuePermissionRequest()
                }
            }, Manifest.permission.CAMERA)
        }
    }

    /**
     * Creates an empty .png file in the app's temp dir and asks the camera app to write to it
     * through EXTRA_OUTPUT. The result returns as request code 1000, and imageFile must still
     * point at that file by then. If the temp dir cannot be obtained, a toast is shown and no
     * camera opens.
     */
    private fun launchCamera() {

        val dir: File
        try {
            dir = AppFiles.tempDir(activity, level)
        } catch (e: IOException) {
            Toasts.showToast(activity, strings.getString("global.message.image_setting_failure"))
            return
        }

        imageFile = createImageFile(dir)

        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

        val outputDestinationUri = Uri.fromFile(imageFile)
        IntentBuilder(intent)
                .putParcelable(MediaStore.EXTRA_OUTPUT, outputDestinationUri)
                .apply()
        startActivityForResult(intent, 1000)
    }


    private fun createImageFile(directory: File): File {

        // A random UUID name keeps each capture in its own file; the parent directories are
        // created before the file.
        val imageFile = File(directory, UUID.randomUUID().toString() + ".png")
        try {
            imageFile.parentFile.mkdirs()
            imageFile.createNewFile()
        } catch (ignored: IOException) {
        }

        return imageFile
    }

    /**
     * Needs storage-read permission, then opens a document chooser filtered by mimeType, and the
     * result returns under requestCode. Like the camera request, it is skipped while another
     * Dexter request runs.
     */
    private fun openFilePicker(requestCode: Int, mimeType: String) {

        if (!Dexter.isRequestOngoing()) {

            Dexter.checkPermission(object : PermissionListener {
                private val settingsListener = View.OnClickListener {
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    intent.data = Uri.parse("package:" + activity!!.applicationContext.packageName)
                    startActivity(intent)
                }

                override fun onPermissionGranted(response: PermissionGrantedResponse) {
                    val intent = Intent()
                    intent.type = mimeType

                    intent.action = Intent.ACTION_OPEN_DOCUMENT
                    intent.addCategory(Intent.CATEGORY_OPENABLE)
                    startActivityForResult(Intent.createChooser(intent, "Select File"), requestCode)
                }

                override fun onPermissionDenied(response: PermissionDeniedResponse) {
                    if (response.isPermanentlyDenied()) {
                        Snackbar.make(view!!, strings.getString("global.message.storage_permission"), Snackbar.LENGTH_LONG)
                                .setAction("Settings", settingsListener)
                                .show()
                    }
                }

                override fun onPermissionRationaleShouldBeShown(permission: PermissionRequest, token: PermissionToken) {
                    token.continuePermissionRequest()
                }
            }, Manifest.permission.READ_EXTERNAL_STORAGE)
        }

    }

    /**
     * Copies a picked bitmap into a new .png in the temp dir and points imageFile at it, so the
     * crop step can work on a local file. The bitmap is returned unchanged. If the temp dir is
     * unavailable, only a toast is shown and imageFile keeps its previous value.
     */
    @Throws(IOException::class)
    private fun saveBitmap(imageBitmap: Bitmap): Bitmap {
        val outputDestination: File
        try {
            outputDestination = AppFiles.tempDir(activity, level)
        } catch (e: IOException) {
            Toasts.showToast(activity, strings.getString("global.message.image_setting_failure"))
            return imageBitmap
        }

        val imageFile = File(outputDestination, UUID.randomUUID().toString() + ".png")

        AppFiles.saveBitmap(imageBitmap, imageFile)
        this@WorkforceJobFormFragment.imageFile = File(imageFile.path)

        return imageBitmap
    }


    /**
     * Dispatches on the request code. 1003 reads a place-picker result into selectedItem, 1011
     * resumes submission after a signature, 1001 and 1000 send a gallery or camera image to UCrop,
     * and a crop result is uploaded. Each failed image step shows the same image-setting toast.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1003) {
            if (resultCode == Activity.RESULT_OK) {

                val selectedPlace = com.google.android.gms.location.places.ui.PlacePicker.getPlace(activity!!, data!!)

                // Uses the same "longitude,latitude" order as the location fix; latitude 1.29 with
                // longitude 103.85 gives "103.85,1.29".
                selectedItem!!.value = (java.lang.Double.toString(selectedPlace.getLatLng().longitude)) + "," + java.lang.Double.toString(selectedPlace.getLatLng().latitude)

                adapter!!.notifyDataSetChanged()
            } else {
                Toasts.showToast(activity, "Error setting place")
            }
        } else if (requestCode == 1011) {
            if (resultCode == Activity.RESULT_OK) {
                // If the signature screen is cancelled, signaturePath stays null and nothing is
                // submitted until the confirm dialog is used again.
                signaturePath = data!!.getStringExtra("data")
                submitJob()
            }
        } else if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val uri = data.data
                var bitmap: Bitmap? = null
                try {
                    // The gallery image is decoded and copied to a local file first, because UCrop
                    // is given a file URI built from imageFile.
                    bitmap = MediaStore.Images.Media.getBitmap(activity!!.contentResolver, uri)
                    saveBitmap(bitmap)
                    val options = UCrop.Options()
                    options.setToolbarColor(palette.primaryColor())
                    options.setActiveWidgetColor(palette.primaryDarkColor())
                    options.setStatusBarColor(palette.textOnPrimaryColor())
                    options.setToolbarWidgetColor(palette.secondaryColor())
                    val sourceUri = Uri.fromFile(File(imageFile!!.absolutePath))
                    // Source and destination are the same URI, so the square crop overwrites the
                    // copied file.
                    val destination = UCrop.of(sourceUri, sourceUri)
                            .withAspectRatio(1f, 1f)
                            .withOptions(options)
                    destination.start(activity!! as Activity)
                } catch (e1: IOException) {
                    Toasts.showToast(activity, strings.getString("global.message.image_setting_failure"))
                    e1.printStackTrace()

                }

            } else {
                Toasts.showToast(activity, strings.getString("global.message.image_setting_failure"))
            }
        } else if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    val options = UCrop.Options()
                    options.setToolbarColor(palette.primaryColor())
                    options.setActiveWidgetColor(palette.primaryDarkColor())
                    options.setStatusBarColor(palette.textOnPrimaryColor())
                    options.setToolbarWidgetColor(palette.secondaryColor())
                    // Crops the camera file in place with a 1:1 ratio. Any exception while
                    // starting the crop is reported as an image failure.
                    val destination = UCrop.of(Uri.fromFile(File(imageFile!!.absolutePath)), Uri.fromFile(File(imageFile!!.absolutePath)))
                            .withAspectRatio(1f, 1f)
                            .withOptions(options)
                    destination.start(activity!! as Activity)
                } catch (e: Exception) {
                    Toasts.showToast(activity, strings.getString("global.message.image_setting_failure"))
                    e.printStackTrace()
                }

            } else {
                Toasts.showToast(activity, strings.getString("global.message.image_setting_failure"))
            }
        } else if (requestCode == UCrop.REQUEST_CROP) {
            if (resultCode == Activity.RESULT_OK) {
                // UCrop.getOutput gives the cropped file's URI, which here is the imageFile path.
                uploadImage(UCrop.getOutput(data!!))
            } else {
                Toasts.showToast(activity, strings.getString("global.message.image_setting_failure"))
            }
        }
    }

    /**
     * Uploads the cropped file to the feature's S3 bucket, using Cognito credentials from the
     * identity pool in the AWS config. The overlay is shown while the transfer runs, and on
     * completion the object's address is stored in selectedItem.
     */
    private fun uploadImage(fileUri: Uri?) {
        val featureBucket = featureConfig!!.getAwsConfig().getBucketName()
        val accountId = featureConfig!!.getAwsConfig().getIdentityPoolId()


        val credentialsProvider = CognitoIdentityProvider(activity, level, "YOUR_AWS_ACCOUNT_ID", accountId, Regions.AP_SOUTHEAST_1)

        val s3Client = AmazonS3Client(CognitoCachingCredentialsProvider(activity!!, credentialsProvider, Regions.AP_SOUTHEAST_1, AppConfig.getAwsClientConfiguration(Regions.AP_SOUTHEAST_1)), AppConfig.getAwsClientConfiguration(Regions.AP_SOUTHEAST_1))
        s3Client.setRegion(Region.getRegion(Regions.AP_SOUTHEAST_1))

        val transferUtility = TransferUtility(s3Client, activity!!)


        val currentUser = UserApiClient(activity, level).getCurrentUser()

        // The key is users/documents/<organisation key>/<user id>/<millis>_<display name>, for
        // example users/documents/org1/u42/<millis>_photo.png. The millisecond timestamp keeps
        // repeated uploads of the same file name apart.
        val fileKey = StringBuilder(
        ).append("users/documents/").append(level.organisationKey).append("/")
                .append(currentUser!!.getId()).append("/")
                .append(Date().time.toString()).append("_")
                .append(AppFiles.getDisplayName(activity!!.contentResolver, fileUri!!))
                .toString()

        val uploadFile: File
        try {
            // If the URI cannot be turned into a path, the error is logged to Crashlytics and
            // nothing is uploaded; the user sees no message and the overlay is never shown.
            val path = AppFiles.getPathFromUri(activity, fileUri)
            uploadFile = File(path!!)

        } catch (e: Exception) {
            Crashlytics.logException(e)
            return
        }

        val uploadObserver = transferUtility.upload(featureBucket, fileKey, uploadFile)
        uploadObserver!!.setTransferListener(object : TransferListener {
            override fun onStateChanged(id: Int, state: TransferState) {
                // Transfer callbacks can outlive the fragment and are ignored once it is detached.
                if (!this@WorkforceJobFormFragment.isAttached()) return
                if (TransferState.COMPLETED == state) {
                    requireView().findViewById<RelativeLayout>(AppIds.ViewIds.overlay).visibility = View.GONE
                    selectedItem!!.value = "http://" + featureBucket + "/" + fileKey

                    adapter!!.notifyDataSetChanged()
                }
            }

            override fun onError(id: Int, ex: Exception) {
                if (!this@WorkforceJobFormFragment.isAttached()) return
                requireView().findViewById<RelativeLayout>(AppIds.ViewIds.overlay).visibility = View.GONE
                Toasts.showToast(activity, "Failed to upload file")
            }

            // Progress is not shown; only the overlay signals an upload in progress.
            override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {

            }
        })

        // The overlay is shown after the listener is attached. COMPLETED and onError hide it
        // again.
        requireView().findViewById<RelativeLayout>(AppIds.ViewIds.overlay).visibility = View.VISIBLE
    }

    /**
     * Has nothing to reload; the form is rebuilt only through setupViews3.
     */
    override fun refresh() {

    }

    /**
     * The layout must contain every AppIds view looked up in this class, including list,
     * bottom_bar, overlay and the store-search views.
     */
    override fun getLayoutId(): Int {
        return R.layout.edit_additional_job_fields_recycler
    }

}
