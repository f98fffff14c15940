/*
 * Builds a form for creating a new job from a remotely loaded job configuration. The configuration
 * decides which built-in customer fields are shown and required, and which extra customer fields
 * are added to the form. Loading starts in onProgressHidden, and applyConfiguredFields then shows
 * the matching cards, creates the extra field views and fills the job type spinner. The location
 * card asks for fine location permission and opens a place picker; its result comes back through
 * onActivityResult with request code 1003 and fills selectedPlace and the map preview. Pressing
 * the request button runs validateAndSubmit, which checks the form against the configuration's
 * initial transition and builds JSON values for the extra fields.
 */
package io.aida.plato.activities.workforce

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.support.design.widget.Snackbar
import android.view.LayoutInflater
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.android.gms.maps.SupportMapFragment

import io.aida.plato.activities.base.StarterFragment
import io.aida.plato.resources.AppIds.ViewIds
import io.aida.plato.components.dialogpinners.MultiSpinner
import io.aida.plato.components.dialogpinners.SingleSpinner
import io.aida.plato.components.slideDateTimePicker.DateSelectionListener
import io.aida.plato.components.slideDateTimePicker.SlideDateTimePicker
import io.aida.plato.components.slider.DiscreteSlider
import io.aida.plato.model.JobConfig
import io.aida.plato.model.JobField
import io.aida.plato.model.JobLocation
import io.aida.plato.model.RuleList
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R
import io.aida.plato.repository2.JobsConfigurationRepository
import io.aida.plato.repository2.JobsRepository
import io.aida.plato.repository2.ResultCallback
import io.aida.plato.util.Action
import io.aida.plato.util.DateUtils
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.LoginGuard
import io.aida.plato.util.StringUtils
import io.aida.plato.util.Toasts
import io.aida.plato.util.json.JsonBuilder

import java.util.Date
import java.util.regex.Pattern

import org.json.JSONObject

/**
 * Fragment holding the state of one new-job form: the chosen place, the scheduled time and the
 * views for the extra fields, all kept between the loading, binding and submit steps.
 */
class NewJobFragment : StarterFragment() {

    /**
     * Read from the "feature_id" argument in onCreate and passed to both repositories, together
     * with level.
     */
    private var featureId: String? = null
    /**
     * Created in onCreate, so every later use relies on onCreate having run first; its cached
     * configuration is read in applyConfiguredFields.
     */
    private var jobConfigLoader: JobsConfigurationRepository? = null
    /**
     * Child map fragment inside map_container; showSelectedPlace moves it to the picked place.
     */
    private var mapFragment: SupportMapFragment? = null

    //currentStates
    private var scheduledDate: Date? = Date()
    /**
     * One inflated view per extra customer field, in the same order as getCustomerFields(), so
     * validateAndSubmit can pair them by index.
     */
    private val additionalFieldViews = ArrayList<View>()
    /**
     * Empty configuration until loadAll succeeds, so category and field lookups made before that
     * find no entries.
     */
    private var jobConfiguration: JobConfig = JobConfig(JSONObject())
    /**
     * Set only after a successful place pick; validation refuses a location-required job while it
     * is null.
     */
    private var selectedPlace: com.google.android.gms.location.places.Place? = null

    override fun getLayoutId(): Int {
        return R.layout.new_job
    }

    /**
     * arguments!! throws if the fragment was created without arguments.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.featureId = arguments!!.getString("feature_id")
        jobConfigLoader = JobsConfigurationRepository(activity, featureId, level)
    }

    /**
     * Handles only request code 1003, which is the code the place picker is started with in
     * setupData, and only while the fragment is attached.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        if(isAttached() && requestCode == 1003){
            // The progress wheel shown when the picker opened is hidden on both success and
            // failure.
            val progress = requireView().findViewById<ProgressBar>(ViewIds.location_progress_wheel)
            progress.visibility = View.GONE
            if (resultCode == Activity.RESULT_OK) {
                val place = com.google.android.gms.location.places.ui.PlacePicker.getPlace(activity!!, intent!!)
                val address = requireView().findViewById<EditText>(ViewIds.selected_location_address)
                // The address is shown in an editable field, so the user may change it before
                // submitting; validation then reads this text and not the place.
                address.setText(place.getAddress())
                address.visibility = View.VISIBLE

                showSelectedPlace(place)
                // Stored after the map preview is started; validateAndSubmit and the location JSON
                // depend on this value being present.
                selectedPlace = place
                address.requestFocus()

            } else {
                Toasts.showToast(activity, "Error setting place")
            }
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Loads the job configuration only when isAnimated is false. On success, while attached, it
     * stores the data, lays out the fields and hides the progress. A failure, or a result that
     * arrives after the fragment is detached, shows a toast instead, and the progress is left as
     * it is.
     */
    override fun onProgressHidden() {
        if(!isAnimated){
            jobConfigLoader!!.loadAll(object : ResultCallback<JobConfig>(){
                override fun onResult(success: Boolean, data: JobConfig) {
                    if(success && isAttached()){
                        jobConfiguration = data
                        applyConfiguredFields()
                        hideProgress()
                    }
                    else
                    {
                        Toasts.showToast(activity,"Unable to load configuration")
                    }
                }
            })
        }
    }

    /**
     * Reuses the map fragment the child manager already holds, for example after the view is
     * rebuilt, and adds a new one only if none is found, so two maps never sit in the same
     * container.
     */
    override fun setupViews() {
        val childFragmentManager = childFragmentManager
        mapFragment = childFragmentManager.findFragmentById(R.id.map_container) as SupportMapFragment?

        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance()
            childFragmentManager.beginTransaction()
                    .replace(R.id.map_container, mapFragment!!)
                    .commit()
        }

    }

    /**
     * Connects the location card, the request button and the scheduled date field to their
     * handlers.
     */
    override fun setupData() {
        requireView().findViewById<RelativeLayout>(ViewIds.location_card).setOnClickListener{
            // Skips the tap while an earlier permission request is still open, so quick repeated
            // taps do not start overlapping requests.
            if (!com.karumi.dexter.Dexter.isRequestOngoing()) {
                com.karumi.dexter.Dexter.checkPermission(object: com.karumi.dexter.listener.single.PermissionListener {
                    override fun onPermissionGranted(response: com.karumi.dexter.listener.PermissionGrantedResponse) {
                        val builder = com.google.android.gms.location.places.ui.PlacePicker.IntentBuilder()
                        try {
                            val progress = requireView().findViewById<ProgressBar>(ViewIds.location_progress_wheel)
                            progress.visibility = View.VISIBLE
                            // The same request code 1003 is checked in onActivityResult; the
                            // progress wheel is turned on just before the picker starts.
                            startActivityForResult(builder.build(activity!!), 1003)
                        } catch (e: com.google.android.gms.common.GooglePlayServicesRepairableException) {
                            // When Play services cannot start the picker, the toast is the only
                            // feedback and the progress wheel shown above stays visible.
                            Toasts.showToast(activity, "Repair google play services")
                        } catch (e: com.google.android.gms.common.GooglePlayServicesNotAvailableException) {
                            Toasts.showToast(activity, "Google play services not present")
                        }

                    }

                    override fun onPermissionDenied(response: com.karumi.dexter.listener.PermissionDeniedResponse) {
                        // Only a permanent denial gets a snackbar with a Settings action; a normal
                        // denial ends silently.
                        if (response.isPermanentlyDenied()) {
                            Snackbar.make(view!!, strings.getString("global.message.camera_permission"), Snackbar.LENGTH_LONG)
                                    .setAction("Settings", settingsListener)
                                    .show()
                        }
                    }

                    // Opens this app's system details screen, where the permission can be granted
                    // by hand.
                    private val settingsListener = View.OnClickListener {
                        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        val uri = Uri.parse("package:" + activity!!.applicationContext.packageName)
                        intent.data = uri
                        startActivity(intent)
                    }

                    override fun onPermissionRationaleShouldBeShown(permission: com.karumi.dexter.listener.PermissionRequest, token: com.karumi.dexter.PermissionToken) {
                        // Goes on with the system request without showing any rationale first.
                        token.continuePermissionRequest()
                    }

                }, Manifest.permission.ACCESS_FINE_LOCATION)
            }
        }

        // The button is disabled and dimmed before validating, so a second tap cannot start
        // another submit; every failed check turns it back on through resetSubmitButton.
        requireView().findViewById<Button>(ViewIds.request).setOnClickListener{
            requireView().findViewById<Button>(ViewIds.request).setEnabled(false)
            requireView().findViewById<Button>(ViewIds.request).setAlpha(.7f)
            validateAndSubmit()
        }

        // The picker always opens at the current time, not at the scheduledDate chosen earlier.
        requireView().findViewById<TextView>(ViewIds.scheduled_date).setOnClickListener{
            SlideDateTimePicker.SlideDateTimePickerBuilder(
                    childFragmentManager).setListener(object : DateSelectionListener{
                override fun onDateSelected(initialDate: Date) {
                    // Replaces the default of the current time that scheduledDate starts with, and
                    // shows the new value in the field.
                    scheduledDate = initialDate
                    requireView().findViewById<TextView>(ViewIds.scheduled_date).setText(DateUtils.formatDayMonthTime(scheduledDate))
                }
            }).setInitialDate(Date()).build().show()
        }
    }

    /**
     * Reads the built-in fields, then checks them against the initial transition in this order:
     * name, phone, email, location, description, job type, scheduled time. The first check that
     * fails moves focus to its field, shows a message, turns the button back on and returns. After
     * that the extra fields are turned into values keyed by field id, and the location is built.
     */
    private fun validateAndSubmit(){
        val jobsRepository = JobsRepository(activity, featureId, level)
        val name = requireView().findViewById<EditText>(ViewIds.name_edit).text.toString()
        val email = requireView().findViewById<EditText>(ViewIds.email_edit).text.toString()
        val phone = requireView().findViewById<EditText>(ViewIds.phone_edit).text.toString()
        val description = requireView().findViewById<EditText>(ViewIds.description_edit).text.toString()

        // The selected index points into jobConfiguration.categories, in the same order the
        // spinner adapter was filled; null means no choice, which leaves jobTypeId empty.
        val typeSpinnerIndex=requireView().findViewById<SingleSpinner>(ViewIds.job_type).getSelected()
        var jobTypeId = ""
        if(typeSpinnerIndex != null){
            jobTypeId = jobConfiguration.categories[typeSpinnerIndex].categoryId
        }

        var selectedJobLocation: JobLocation? = null
        val initialTransition = jobConfiguration.jobStates.initialTransition

        // Without an initial transition, none of the built-in required-field checks are run.
        if(initialTransition != null){
            if(jobConfiguration.defaultFields.hasCustomerNameTransition(initialTransition) &&
                    StringUtils.isEmpty(name)){
                requireView().findViewById<EditText>(ViewIds.name_edit).requestFocus()
                Toasts.showSecondaryToast(activity, strings.getString("jobs.message.name_empty"))
                resetSubmitButton()
                return
            }

            if(jobConfiguration.defaultFields.hasCustomerPhoneTransition(initialTransition) &&
                    StringUtils.isEmpty(phone)){
                requireView().findViewById<EditText>(ViewIds.phone_edit).requestFocus()
                Toasts.showSecondaryToast(activity, strings.getString("jobs.message.phone_empty"))
                resetSubmitButton()
                return
            }

            if(jobConfiguration.defaultFields.hasCustomerEmailTransition(initialTransition) &&
                    StringUtils.isEmpty(email)){
                requireView().findViewById<EditText>(ViewIds.email_edit).requestFocus()
                Toasts.showSecondaryToast(activity, strings.getString("jobs.message.email_empty"))
                resetSubmitButton()
                return
            }

            // A location needs both a picked place and non-empty address text, because the address
            // field can be cleared after picking.
            if(jobConfiguration.defaultFields.hasLocationTransition(initialTransition) ){
                if(selectedPlace == null) {
                    Toasts.showSecondaryToast(activity, strings.getString("jobs.message.location_empty"))
                    resetSubmitButton()
                    return
                }
                val address =requireView().findViewById<EditText>(ViewIds.selected_location_address).text.toString()
                if(StringUtils.isEmpty(address)) {
                    Toasts.showSecondaryToast(activity, strings.getString("jobs.message.location_empty"))
                    resetSubmitButton()
                    return
                }
            }

            if(jobConfiguration.defaultFields.hasDescriptionTransition(initialTransition) &&
                    StringUtils.isEmpty(description)){
                requireView().findViewById<EditText>(ViewIds.description_edit).requestFocus()
                Toasts.showSecondaryToast(activity, strings.getString("jobs.message.description_empty"))
                resetSubmitButton()
                return
            }
            if(jobConfiguration.defaultFields.hasJobTypeTransition(initialTransition) &&
                    StringUtils.isEmpty(jobTypeId)){
                requireView().findViewById<SingleSpinner>(ViewIds.job_type).requestFocus()
                Toasts.showSecondaryToast(activity, strings.getString("jobs.message.job_type_empty"))
                resetSubmitButton()
                return
            }
            // scheduledDate starts as the current time, so this check only fails once the value
            // has become null.
            if(jobConfiguration.defaultFields.hasScheduledTimeTransition(initialTransition) &&
                    scheduledDate == null){
                requireView().findViewById<TextView>(ViewIds.scheduled_date).requestFocus()
                Toasts.showSecondaryToast(activity, strings.getString("jobs.message.scheduled_time_empty"))
                resetSubmitButton()
                return
            }
        }

        // The index x is used for both this list and additionalFieldViews, which relies on
        // applyConfiguredFields having built the views from the same list in the same order.
        val additionalFields = getCustomerFields()

        val additionalValueBuilder = JsonBuilder()

        if(!additionalFields.isEmpty()){
            for(x in 0 until additionalFields.size){
                val view = additionalFieldViews[x]
                var value = ""
                val input = view.findViewById<View>(R.id.label_edit)
                val field = additionalFields[x]

                // For a multi-select, the ids of the checked options are joined with commas in
                // option order; options a, b, c with b unchecked give "a,c".
                if(field.isDataTypeTwo) {
                    val select = (input as MultiSpinner).selected
                    for (y in 0 until field.additionalJobFieldOptions.size) {
                        if (select[y]) {
                            if(StringUtils.isEmpty(value)){
                                value = field.additionalJobFieldOptions[y].id
                            }else{
                                value = value + "," + field.additionalJobFieldOptions[y].id
                            }
                        }
                    }
                }
                else if(field.isDataTypeOne){
                    // A single-select stores the id of the chosen option, or an empty value when
                    // nothing is chosen.
                    val option  = (input as SingleSpinner).getSelected()
                    if(option != null){
                        value = field.additionalJobFieldOptions[option].id
                    }
                }
                else if(field.isDataTypeThree){
                    // The slider position is an offset from configMin; with configMin 2 and
                    // position 3 the stored value is "5".
                    value = (field.configMin + (input as DiscreteSlider).getPosition()).toString()
                }
                else if(field.isDataTypeFive){
                    value = (input as TextView).text.toString()
                    // "Select Date" is the placeholder text set in bindAdditionalField, so a date
                    // field that was never picked counts as empty.
                    if(value == "Select Date"){
                        value = ""
                    }
                }
                else{
                    value = (input as EditText).text.toString()
                }

                // An empty value is refused only when the field is both mandatory and visible to
                // the customer.
                if(field.isMandatory && field.isVisibleToCustomer &&
                        StringUtils.isEmpty(value)){
                    Toasts.showSecondaryToast(activity, field.name + " " + strings.getString("profile.message.empty"))
                    input.requestFocus()
                    resetSubmitButton()
                    return
                }

                // Values are keyed by the field id, one entry for each extra field.
                additionalValueBuilder.put(field.id, value)
            }
        }

        // The location JSON holds lat and lng from the picked place and the address from the
        // editable text, so an edited address is kept.
        if(jobConfiguration.defaultFields.hasLocationTransition(initialTransition)) {
            selectedJobLocation = JobLocation(JsonBuilder().put("lat",
                    selectedPlace!!.getLatLng().latitude).put("lng",
                    selectedPlace!!.getLatLng().longitude).put("address", requireView().findViewById<EditText>(ViewIds.selected_location_address).text.toString()).build())
        }

    }

    /**
     * Undoes the disable and dimming done when the request button is pressed.
     */
    private fun resetSubmitButton() {
        requireView().findViewById<Button>(ViewIds.request).setEnabled(true)
        requireView().findViewById<Button>(ViewIds.request).setAlpha(1f)
    }

    /**
     * The extra customer fields for the configuration's initial transition; both the view building
     * and the validation use this list, which keeps their order the same.
     */
    private fun getCustomerFields(): RuleList {
        val config = jobConfiguration
        val initialTransition = config.jobStates.initialTransition
        val additionalFields = config.getCustomerFieldsFor(initialTransition)
        return additionalFields
    }

    /**
     * Applies palette colours to the cards, inputs, labels and dividers of the built-in fields;
     * the extra field views are coloured in bindAdditionalField instead.
     */
    override fun refresh() {
        palette.applyCardColor(requireView().findViewById<LinearLayout>(ViewIds.top_card))
        palette.applyCardColor(requireView().findViewById<LinearLayout>(ViewIds.customer_details_card))
        palette.applyCardColor(requireView().findViewById<RelativeLayout>(ViewIds.location_card))

        palette.applySecondaryButtons(listOf(requireView().findViewById<Button>(ViewIds.request)))
        palette.applySurfaceColors(listOf(
                requireView().findViewById<TextView>(ViewIds.name_edit),
                requireView().findViewById<TextView>(ViewIds.email_edit),
                requireView().findViewById<TextView>(ViewIds.phone_edit),
                requireView().findViewById<TextView>(ViewIds.job_type),
                requireView().findViewById<TextView>(ViewIds.scheduled_date),
                requireView().findViewById<TextView>(ViewIds.description_edit),
                requireView().findViewById<TextView>(ViewIds.selected_location_address)
        ))

        palette.applyCardTexts(listOf(
                requireView().findViewById<TextView>(ViewIds.job_type_label),
                requireView().findViewById<TextView>(ViewIds.description_label),
                requireView().findViewById<TextView>(ViewIds.scheduled_date_label),
                requireView().findViewById<TextView>(ViewIds.name_label),
                requireView().findViewById<TextView>(ViewIds.email_label),
                requireView().findViewById<TextView>(ViewIds.phone_label)

        ))
        requireView().findViewById<TextView>(ViewIds.select_location_label).setTextColor(palette.secondaryColor())
        requireView().findViewById<View>(ViewIds.email_divider).setBackgroundColor(palette.textOnCardColor())
        requireView().findViewById<View>(ViewIds.phone_divider).setBackgroundColor(palette.textOnCardColor())
        requireView().findViewById<View>(ViewIds.job_type_divider).setBackgroundColor(palette.textOnCardColor())
        requireView().findViewById<View>(ViewIds.description_divider).setBackgroundColor(palette.textOnCardColor())
        requireView().findViewById<View>(ViewIds.customer_details_divider).setBackgroundColor(palette.textOnCardColor())
        requireView().findViewById<View>(ViewIds.scheduled_time_divider).setBackgroundColor(palette.textOnCardColor())

    }

    /**
     * Binding content starts the same configuration load as onProgressHidden.
     */
    override fun bindContent() {
        this.onProgressHidden()
    }

    /**
     * Reads the built-in fields from the loader's cached configuration, while the extra fields and
     * categories come from jobConfiguration. It hides every built-in card and divider first, then
     * shows only those named for the initial transition, so fields left out of the configuration
     * stay hidden.
     */
    private fun applyConfiguredFields(){
        val config = jobConfigLoader!!.cached
        val initialTransition = config.jobStates.initialTransition
        val transitionFields = config.getReadOnlyDefaultFieldsFor(initialTransition)

        //hide
        requireView().findViewById<RelativeLayout>(ViewIds.email_card).visibility = View.GONE
        requireView().findViewById<View>(ViewIds.email_divider).visibility = View.GONE
        requireView().findViewById<RelativeLayout>(ViewIds.phone_card).visibility = View.GONE
        requireView().findViewById<View>(ViewIds.phone_divider).visibility = View.GONE
        requireView().findViewById<RelativeLayout>(ViewIds.name_card).visibility = View.GONE
        requireView().findViewById<View>(ViewIds.customer_details_divider).visibility = View.GONE
        requireView().findViewById<RelativeLayout>(ViewIds.job_type_card).visibility = View.GONE
        requireView().findViewById<View>(ViewIds.job_type_divider).visibility = View.GONE
        requireView().findViewById<RelativeLayout>(ViewIds.description_card).visibility = View.GONE
        requireView().findViewById<View>(ViewIds.description_divider).visibility = View.GONE
        requireView().findViewById<RelativeLayout>(ViewIds.select_location_container).visibility = View.GONE
        requireView().findViewById<RelativeLayout>(ViewIds.scheduled_date_card).visibility = View.GONE
        requireView().findViewById<View>(ViewIds.scheduled_time_divider).visibility = View.GONE
        //hide end

        for(field in transitionFields) {
            if(field.isCustomerEmail){
                requireView().findViewById<RelativeLayout>(ViewIds.email_card).visibility = View.VISIBLE
                requireView().findViewById<View>(ViewIds.email_divider).visibility = View.VISIBLE
                requireView().findViewById<TextView>(ViewIds.email_label).setText(strings.getString("job.labels.customer_email"))
                // Stars are only made visible here, never hidden, so a star shown by an earlier
                // load stays shown.
                if(field.isMandatory){
                    requireView().findViewById<TextView>(ViewIds.email_star).visibility = View.VISIBLE
                }
            }
            if(field.isCustomerPhone){
                requireView().findViewById<RelativeLayout>(ViewIds.phone_card).visibility = View.VISIBLE
                requireView().findViewById<View>(ViewIds.phone_divider).visibility = View.VISIBLE
                requireView().findViewById<TextView>(ViewIds.phone_label).setText(strings.getString("job.labels.customer_phone"))
                if(field.isMandatory){
                    requireView().findViewById<TextView>(ViewIds.phone_star).visibility = View.VISIBLE
                }
            }
            if(field.isCustomerName){
                requireView().findViewById<RelativeLayout>(ViewIds.name_card).visibility = View.VISIBLE
                requireView().findViewById<View>(ViewIds.customer_details_divider).visibility = View.VISIBLE
                requireView().findViewById<TextView>(ViewIds.name_label).setText(strings.getString("job.labels.customer_name"))
                if(field.isMandatory){
                    requireView().findViewById<TextView>(ViewIds.name_star).visibility = View.VISIBLE
                }
            }
            // The location container has no star, and its required check in validateAndSubmit is
            // based on the transition rather than on isMandatory.
            if(field.isCustomerLocation){
                requireView().findViewById<RelativeLayout>(ViewIds.select_location_container).visibility = View.VISIBLE
                requireView().findViewById<TextView>(ViewIds.select_location_label).setText(strings.getString("job.labels.select_location"))
            }
            if(field.isJobType){
                requireView().findViewById<RelativeLayout>(ViewIds.job_type_card).visibility = View.VISIBLE
                requireView().findViewById<View>(ViewIds.job_type_divider).visibility = View.VISIBLE
                requireView().findViewById<TextView>(ViewIds.job_type_label).setText(strings.getString("job.labels.job_type"))
                if(field.isMandatory){
                    requireView().findViewById<TextView>(ViewIds.job_type_star).visibility = View.VISIBLE
                }
            }
            if(field.isDescription){
                requireView().findViewById<RelativeLayout>(ViewIds.description_card).visibility = View.VISIBLE
                requireView().findViewById<View>(ViewIds.description_divider).visibility = View.VISIBLE
                requireView().findViewById<TextView>(ViewIds.description_label).setText(strings.getString("job.labels.description"))
                if(field.isMandatory){
                    requireView().findViewById<TextView>(ViewIds.description_star).visibility = View.VISIBLE
                }
            }
            if(field.isScheduledTime){
                requireView().findViewById<RelativeLayout>(ViewIds.scheduled_date_card).visibility = View.VISIBLE
                requireView().findViewById<View>(ViewIds.scheduled_time_divider).visibility = View.VISIBLE
                requireView().findViewById<TextView>(ViewIds.scheduled_date_label).setText(strings.getString("job.labels.scheduled_time"))
                // Shows the current scheduledDate, which is the current time until the user picks
                // another.
                requireView().findViewById<TextView>(ViewIds.scheduled_date).setText(DateUtils.formatDayMonthTime(scheduledDate))
                if(field.isMandatory){
                    requireView().findViewById<TextView>(ViewIds.scheduled_date_star).visibility = View.VISIBLE
                }
            }
        }

        val additionalFields= getCustomerFields()

        val inflater = LayoutInflater.from(activity)

        // The views are created only when none exist yet, so later reloads do not add the extra
        // fields a second time.
        if (!additionalFields.isEmpty() && additionalFieldViews.size == 0) {
            for (x in 0 until additionalFields.size) {
                val field = additionalFields[x]
                val view = createAdditionalFieldView(inflater, field)
                // Each field is bound with an empty value, which leaves selections cleared,
                // sliders at their first position and dates showing the placeholder.
                bindAdditionalField(additionalFields, x, view ,"")
                additionalFieldViews.add(view)
                requireView().findViewById<LinearLayout>(ViewIds.additional_fields_card).addView(view)
            }
        }

        //load in spinners
        val spinnerArrayAdapter = ArrayAdapter<String>(activity!!, android.R.layout.simple_spinner_item)

        for(category in jobConfiguration.categories){
            spinnerArrayAdapter.add(category.title)
        }

        val spinner = requireView().findViewById<SingleSpinner>(ViewIds.job_type)
        spinner.setAdapter(spinnerArrayAdapter, SingleSpinnerSelectionListenerE)

        // Only for a logged-in user: it selects the first category and fills name, email and phone
        // from the current user; user!! throws if no current user is found.
        LoginGuard.runIfLoggedIn(activity, level, object : Action{
            override fun execute() {
                val user = tracker.currentUser
                requireView().findViewById<SingleSpinner>(ViewIds.job_type).setSelected(0)
                requireView().findViewById<EditText>(ViewIds.name_edit).setText(user!!.fullName)
                requireView().findViewById<EditText>(ViewIds.email_edit).setText(user.email)
                requireView().findViewById<EditText>(ViewIds.phone_edit).setText(user.phone)
            }
        })
    }


    /**
     * Shows the map container, moves the map to the place and makes a tap on the map open a
     * directions link to the same coordinates.
     */
    private fun showSelectedPlace(place: com.google.android.gms.location.places.Place){
        requireView().findViewById<RelativeLayout>(ViewIds.map_container).visibility = View.VISIBLE

        val lat = place.getLatLng().latitude
        val  lng = place.getLatLng().longitude
        requireView().findViewById<RelativeLayout>(ViewIds.map_container).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val intent = Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://maps.google.com/maps?daddr=$lat,$lng"))
                startActivity(intent)
            }
        })

        // getMapAsync calls back once the map is ready; mapFragment must already be set by
        // setupViews.
        mapFragment!!.getMapAsync(MapPositionCallback(place.getLatLng().latitude, place.getLatLng().longitude))
    }


    /**
     * Chooses a layout by data type (multi-select, single-select, range, date), with free text as
     * the fallback; each layout must hold the label and label_edit views that bindAdditionalField
     * and validateAndSubmit look up.
     */
    private fun createAdditionalFieldView(inflater : LayoutInflater, additionalJobField : JobField) : View {

        var view : View
        if(additionalJobField.isDataTypeTwo){
            view  =inflater.inflate(R.layout.user_multi_select_field, null, false)
        }
        else if(additionalJobField.isDataTypeOne){
            view = inflater.inflate(R.layout.user_single_select_field, null, false)
        }
        else if(additionalJobField.isDataTypeThree){
            view = inflater.inflate(R.layout.user_range_field, null, false)
        }
        else if(additionalJobField.isDataTypeFive){
            view = inflater.inflate(R.layout.user_date_field, null, false)
        }
        else {
            view = inflater.inflate(R.layout.user_free_text_field, null, false)
        }

        return view
    }

    /**
     * Fills the view for the field at position from a saved value string, in the same format
     * validateAndSubmit produces: comma-joined ids, a single id, a slider position or date text.
     */
    private fun bindAdditionalField(additionalJobFields: RuleList, position: Int, view : View, value: String) {

        val additionalJobField = additionalJobFields[position]
        val labelView = view.findViewById<TextView>(R.id.label)
        palette.applyCardAndTexts(view, listOf(labelView), mutableListOf())
        labelView.setText(additionalJobField.name)

        // The star stays visible only for mandatory fields.
        if(!additionalJobField.isMandatory){
            val star = view.findViewById<View>(R.id.star)
            star.visibility = View.GONE
        }

        if(additionalJobField.isDataTypeTwo){
            val spinner = view.findViewById<MultiSpinner>(R.id.label_edit)

            val spinnerArrayAdapter = ArrayAdapter<String>(activity!!, android.R.layout.simple_spinner_item)

            for(option in additionalJobField.additionalJobFieldOptions){
                spinnerArrayAdapter.add(option.name)
            }

            // One flag per option, all false by default; it is passed to the spinner as its
            // initial selection.
            val booleanSelected = BooleanArray(additionalJobField.additionalJobFieldOptions.size)

            // Splits on a literal comma and drops trailing empty pieces, so "a,c" gives [a, c] and
            // an empty value gives an empty list.
            val parts = value.split(Pattern.quote(",").toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray().toList()
            val selectedValues = value.split(Pattern.quote(",").toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray().toList()

            // With no saved ids, every option stays unselected.
            if(selectedValues.count() > 0){
                for(x in 0 until additionalJobField.additionalJobFieldOptions.size){
                    val fieldOption = additionalJobField.additionalJobFieldOptions[x]
                    booleanSelected[x] = parts.contains(fieldOption.id)
                }
            }

            spinner.setAdapter(spinnerArrayAdapter, false, MultiSpinnerSelectionListener(additionalJobField))
            spinner.setSelected(booleanSelected)

            palette.applySurfaceColors(listOf(spinner))

        }
        else if (additionalJobField.isDataTypeOne){
            val spinner = view.findViewById<SingleSpinner>(R.id.label_edit)

            val spinnerArrayAdapter = ArrayAdapter<String>(activity!!, android.R.layout.simple_spinner_item)

            for(option in additionalJobField.additionalJobFieldOptions){
                spinnerArrayAdapter.add(option.name)
            }

            spinner.setAdapter(spinnerArrayAdapter, SingleSpinnerSelectionListenerK)

            // The option whose id equals the saved value is selected; with no match or an empty
            // value, the spinner keeps its default selection.
            if(StringUtils.isNotEmpty(value)){
                for(x in 0 until  additionalJobField.additionalJobFieldOptions.size){
                    val fieldOption = additionalJobField.additionalJobFieldOptions[x]
                    if(value == fieldOption.id){
                        spinner.setSelected(x)
                        break
                    }
                }
            }

            palette.applySurfaceColors(listOf(spinner))
        }
        else if(additionalJobField.isDataTypeThree){

            // This local view hides the view parameter; from here on it refers to the slider.
            val view:DiscreteSlider = view.findViewById<View>(R.id.label_edit) as DiscreteSlider
            view.setBackdropFillColor(ImageUtils.withAlpha(palette.textOnCardColor(), 1f))
            view.setBackdropStrokeColor(ImageUtils.withAlpha(palette.textOnCardColor(), 1f))

            val thumb = ImageUtils.decodeResource(resources, R.drawable.default_thumb)
            val tintedThumb = ImageUtils.tintedBitmap(activity!!, thumb, palette.secondaryColor())
            view.setThumb(BitmapDrawable(resources, tintedThumb))

            if(StringUtils.isNotEmpty(value)){
                // The saved value is treated as a slider position, and a non-numeric value makes
                // parseInt throw.
                view.setPosition(Integer.parseInt(value))
            }

            // One tick per whole number in the range, counting both ends; configMin 2 and
            // configMax 6 give 5 ticks.
            view.setTickMarkCount( additionalJobField.configMax - additionalJobField.configMin + 1)
            view.setOnDiscreteSliderChangeListener(DiscreteSliderListener(view))

        }
        else if(additionalJobField.isDataTypeFive){
            val dateView = view.findViewById<TextView>(R.id.label_edit)
            palette.applySurfaceColors(listOf(dateView))
            if(StringUtils.isNotEmpty(value)){
                dateView.setText(value)
            }
            else{
                // The date picker is only attached while the field shows the placeholder; a field
                // bound with a saved date gets no click handler.
                dateView.setText("Select Date")
                dateView.setOnClickListener(object: View.OnClickListener{
                    override fun onClick(v: View?) {
                        // Date.year counts from 1900 and Date.month starts at 0, which matches
                        // what DatePickerDialog expects once 1900 is added.
                        val calendar = Date()
                        DatePickerDialog(activity!!,
                                DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth -> dateView.setText(String.format("%02d/%02d/%d", dayOfMonth, monthOfYear + 1, year)) }, 1900 + calendar.year, calendar.month, calendar.date).show()
                    }
                })
            }
        }
        else{

            val edit = view.findViewById<EditText>(R.id.label_edit)
            palette.applySurfaceColors(listOf(edit))

            edit.setText(value)

            // Only the free text field at position 0 takes focus when it is bound.
            if(position == 0){
                edit.requestFocus()
            }

        }
    }

}
