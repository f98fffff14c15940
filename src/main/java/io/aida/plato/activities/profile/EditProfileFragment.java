/*
 * Edits the signed-in user's profile across a paged form. Page 0 holds the built-in fields and the
 * ungrouped custom fields, and each populated field group from the app config gets one more page.
 * setupViews finds the widgets, setupData wires the pickers and the next and previous buttons, and
 * bindContent builds the config-driven custom field views and shows page 0. Next validates the
 * current page before moving on; on the last page, save checks every page again, uploads picked
 * files to S3 one at a time, then sends the profile update. Photo, file and place pickers report
 * back through onActivityResult by request code, and their targets travel in the pending fields
 * and the per-field URI map.
 */
package io.aida.plato.activities.profile;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.crashlytics.android.Crashlytics;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.karumi.dexter.PermissionToken;
import com.squareup.picasso.Picasso;

import io.aida.plato.AppConfig;
import io.aida.plato.AppPreferences;
import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.activities.base.StringResolver;
import io.aida.plato.activities.posts.PostEvent;
import io.aida.plato.activities.splash.SplashRouter;
import io.aida.plato.app.R;
import io.aida.plato.components.aws.CognitoIdentityProvider;
import io.aida.plato.components.dialogpinners.MultiSpinner;
import io.aida.plato.components.dialogpinners.SingleSpinner;
import io.aida.plato.components.slider.DiscreteSlider;
import io.aida.plato.model.App;
import io.aida.plato.model.EntryList;
import io.aida.plato.model.ItemList2;
import io.aida.plato.model.Location2;
import io.aida.plato.model.NamedEntity;
import io.aida.plato.model.ProfileField;
import io.aida.plato.model.ProfileField2;
import io.aida.plato.model.ProfileFieldList;
import io.aida.plato.model.User;
import io.aida.plato.model.UserField;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.repository2.UserApiClient;
import io.aida.plato.util.AppFiles;
import io.aida.plato.util.DateUtils;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.Toasts;
import io.aida.plato.util.json.JsonBuilder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * setupData and bindContent both use the widget fields that setupViews fills, so setupViews has to
 * run first; level, palette and the progress helpers are inherited from StarterFragment.
 */
public class EditProfileFragment extends StarterFragment {

    private EditText firstNameEdit;
    private EditText lastNameEdit;
    private EditText statusEdit;
    private EditText aboutMeEdit;
    private EditText companyEdit;
    private EditText designationEdit;
    private EditText phoneEdit;
    private TextView dobEdit;
    private TextView firstNameLabel;
    private TextView lastNameLabel;
    private TextView statusLabel;
    private TextView aboutMeLabel;
    private TextView companyLabel;
    private TextView designationLabel;
    private TextView phoneLabel;
    private TextView dobLabel;
    private TextView regionsLabel;
    private TextView lastNameStar;
    private TextView statusStar;
    private TextView aboutMeStar;
    private TextView companyStar;
    private TextView designationStar;
    private TextView phoneStar;
    private TextView dobStar;
    private TextView regionsStar;
    private TextView finishButton;
    private MultiSpinner regionsEdit;
    private RelativeLayout previousContainer;
    private RelativeLayout nextContainer;
    private ImageView nextButton;
    private ImageView previousButton;
    private NestedScrollView defaultProfileFields;
    private View container;
    private View profileContainer;
    private View profileCard;
    private View statusCard;
    private View aboutMeContainer;
    private View statusContainer;
    private View statusDivider;
    private View lastNameCard;
    private View phoneCard;
    private View companyCard;
    private View designationCard;
    private View aboutMeCard;
    private View regionsCard;
    private View dobCard;
    /**
     * Profile snapshot read once in onCreate. Prefilled values, stored additional fields and the
     * empty-required check in hasEmptyRequiredField all read from it, not from the server.
     */
    private User user;
    /**
     * App config that decides which default fields are active, visible, mandatory or editable,
     * which custom fields and groups exist, the location list and the S3 bucket settings.
     */
    private App profileConfig;
    private LinearLayout defaultFields;
    private StringResolver translator;
    /**
     * Set from the post_login argument; after a successful save it decides between going on to the
     * main screen and simply going back.
     */
    private boolean postLogin;
    private UserApiClient userService;
    private ImageView profileImage;
    private BottomSheetLayout bottomSheet;
    private View firstNameCard;
    private View loadingOverlay;
    /**
     * Views of ungrouped custom fields only, keyed by field id; showPageContent uses it to decide
     * what page 0 shows.
     */
    private HashMap<String, View> fieldViews = new HashMap<String, View>();
    /**
     * Views of every custom field, grouped or not, keyed by field id. Validation and dependency
     * updates look views up here, so each custom field must be registered before those run.
     */
    private HashMap<String, View> fieldViewsById = new HashMap<String, View>();
    /**
     * Current option id for each single-choice field id; the dependency checks read it to decide
     * whether dependent fields are shown.
     */
    private HashMap<String, String> selectedOptions = new HashMap<String, String>();
    /**
     * Every custom field in the order its view was added: ungrouped fields first, then each
     * group's fields.
     */
    private ArrayList<UserField> profileFields = new ArrayList<UserField>();
    /**
     * Field views per group id, paired with groupViews so showPageContent can hide a whole group;
     * every key in groupViews needs an entry here or the hide loop fails.
     */
    private HashMap<String, ArrayList<View>> groupFieldViews = new HashMap<String, ArrayList<View>>();
    private HashMap<String, View> groupViews = new HashMap<String, View>();
    /**
     * Set to true for each group when its header is built.
     */
    private HashMap<String, Boolean> groupExpanded = new HashMap<String, Boolean>();
    /**
     * Files and cropped images picked in this session, keyed by custom field id. uploadImages
     * sends each one, and collection treats a present entry as a new choice.
     */
    private HashMap<String, Uri> selectedFileUris = new HashMap<String, Uri>();
    /**
     * Field ids whose file has finished uploading; uploadImages skips them on later passes.
     */
    private HashMap<String, Boolean> uploadedFiles = new HashMap<String, Boolean>();
    /**
     * Working date of birth sent on save; it starts from the stored one and changes only through
     * the date dialog.
     */
    private Date dateOfBirth;
    /**
     * Temp file for the profile photo. The crop writes back into it, and save passes it to
     * updateProfile.
     */
    private File cameraImageFile = null;
    /**
     * Temp file for a photo picked for a custom field, kept apart from the profile photo file so
     * the two flows don't overwrite each other.
     */
    private File cameraFieldImageFile = null;
    /**
     * 0 is the default page; page n shows populated group n-1.
     */
    private int currentPage = 0;
    /**
     * Target of the picker in flight: the field id, label and preview set when a file or photo
     * field is tapped and read back in onActivityResult.
     */
    private String pendingFieldKey = null;
    private TextView pendingFileLabel = null;
    private ImageView pendingImageView = null;
    /**
     * True while the image picker works for a custom photo field rather than the profile photo. It
     * decides which temp file is used and where the crop result goes, and failure paths reset it.
     */
    private boolean pickingImageForField = false;
    private View mapContainer;
    private SupportMapFragment mapFragment;
    /**
     * Home place to save; while it is null, save sends no home location.
     */
    private com.google.android.gms.location.places.Place selectedPlace = null;
    private EditText homeLocationAddress;
    private TextView homeLocationLabel;
    private View homeLocationCard;
    private TextView homeLocationStar;
    private ProgressBar homeLocationProgress;

    /**
     * Loads the client, config, translator and current user before any view exists; a missing
     * post_login key reads as false.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        postLogin = getArguments().getBoolean("post_login");
        userService = new UserApiClient(getActivity(), level);
        profileConfig = level.createStore(getActivity()).current();
        translator = new StringResolver(getActivity(), level);
        user = userService.getCurrentUser();
        dateOfBirth = user.getDateOfBirth();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.edit_profile;
    }

    @Override
    public void setupViews() {
        defaultProfileFields = (NestedScrollView) getView().findViewById(R.id.default_profile_fields);
        container = getView().findViewById(R.id.container);
        profileContainer = getView().findViewById(R.id.profile_container);
        loadingOverlay = getView().findViewById(R.id.overlay);
        bottomSheet = (BottomSheetLayout)getView().findViewById(R.id.bottomsheet);
        profileImage = (ImageView) getView().findViewById(R.id.profile_image);
        firstNameLabel = (TextView) getView().findViewById(R.id.first_name_label);
        statusLabel = (TextView) getView().findViewById(R.id.status_label);
        lastNameLabel = (TextView) getView().findViewById(R.id.last_name_label);
        phoneLabel = (TextView) getView().findViewById(R.id.phone_label);
        companyLabel = (TextView) getView().findViewById(R.id.company_label);
        designationLabel = (TextView) getView().findViewById(R.id.designation_label);
        aboutMeLabel = (TextView) getView().findViewById(R.id.about_me_label);
        dobLabel = (TextView) getView().findViewById(R.id.dob_label);
        regionsLabel = (TextView) getView().findViewById(R.id.regions_label);
        lastNameStar = (TextView) getView().findViewById(R.id.last_name_star);
        phoneStar = (TextView) getView().findViewById(R.id.phone_star);
        companyStar = (TextView) getView().findViewById(R.id.company_star);
        designationStar = (TextView) getView().findViewById(R.id.designation_star);
        statusStar = (TextView) getView().findViewById(R.id.status_star);
        aboutMeStar = (TextView) getView().findViewById(R.id.about_me_star);
        dobStar = (TextView) getView().findViewById(R.id.dob_star);
        regionsStar = (TextView) getView().findViewById(R.id.regions_star);
        firstNameEdit = (EditText)getView().findViewById(R.id.first_name_edit);
        lastNameEdit = (EditText)getView().findViewById(R.id.last_name_edit);
        phoneEdit = (EditText)getView().findViewById(R.id.phone_edit);
        statusEdit = (EditText)getView().findViewById(R.id.status_edit);
        aboutMeEdit = (EditText)getView().findViewById(R.id.about_me_edit);
        companyEdit = (EditText)getView().findViewById(R.id.company_edit);
        designationEdit = (EditText)getView().findViewById(R.id.designation_edit);
        dobEdit = (TextView)getView().findViewById(R.id.dob_edit);
        regionsEdit = (MultiSpinner)getView().findViewById(R.id.regions_edit);
        defaultFields = (LinearLayout)getView().findViewById(R.id.default_fields);
        aboutMeContainer = getView().findViewById(R.id.about_me_container);
        statusContainer = getView().findViewById(R.id.status_container);
        statusDivider = getView().findViewById(R.id.status_divider);
        profileCard = getView().findViewById(R.id.profile_card);
        statusCard = getView().findViewById(R.id.status_card);
        firstNameCard = getView().findViewById(R.id.first_name_card);
        lastNameCard = getView().findViewById(R.id.last_name_card);
        phoneCard = getView().findViewById(R.id.phone_card);
        companyCard = getView().findViewById(R.id.company_card);
        designationCard = getView().findViewById(R.id.designation_card);
        aboutMeCard = getView().findViewById(R.id.about_me_card);
        dobCard = getView().findViewById(R.id.dob_card);
        regionsCard = getView().findViewById(R.id.regions_card);
        homeLocationCard = getView().findViewById(R.id.home_location_card);
        homeLocationAddress = (EditText) getView().findViewById(R.id.home_location_address);
        homeLocationProgress = (ProgressBar) getView().findViewById(R.id.home_location_progress_wheel);
        mapContainer = getView().findViewById(R.id.map_container);
        homeLocationLabel = (TextView) getView().findViewById(R.id.home_location_label);
        homeLocationStar  = (TextView) getView().findViewById(R.id.home_location_star);
        // The map lives in the child fragment manager. Reusing the one found there avoids adding a
        // second map when the fragment is recreated, so a new one is made only when none exists.
        FragmentManager fragmentManager = getChildFragmentManager();
        mapFragment = (SupportMapFragment) fragmentManager.findFragmentById(R.id.map_container);
        if(mapFragment == null){
            mapFragment = SupportMapFragment.newInstance();
            fragmentManager.beginTransaction().replace(R.id.map_container,mapFragment).commit();
        }
        nextButton = (ImageView) getView().findViewById(R.id.next);
        previousButton = (ImageView) getView().findViewById(R.id.previous);
        previousContainer = (RelativeLayout) getView().findViewById(R.id.previous_container);
        nextContainer = (RelativeLayout) getView().findViewById(R.id.next_container);
        finishButton = (TextView) getView().findViewById(R.id.finish);
    }

    @Override
    public void setupData() {
        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImagePicker();
            }
        });

        dobEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens on the stored birth date, or on today when none is stored; it
                // starts from user's value, not from a date picked earlier in this session.
                Date date = new Date();
                if(user.getDateOfBirth() != null) {
                    date = user.getDateOfBirth();
                }
                DatePickerDialog dateDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // Date's deprecated constructor counts years from 1900 and months from 0,
                        // which matches the picker's 0-based month. Picking 5 March 1990 arrives
                        // as 1990, 2, 5 and becomes Date(90, 2, 5); getYear()+1900 below undoes
                        // the same offset.
                        dateOfBirth = new Date(year-1900, month, dayOfMonth);
                        dobEdit.setText(DateUtils.formatSlashDate(dateOfBirth));
                    }
                }, date.getYear() + 1900, date.getMonth(), date.getDate());
                dateDialog.show();
            }
        });

        if(dateOfBirth != null) {
            dobEdit.setText(DateUtils.formatSlashDate(dateOfBirth));
        } else {
         dobEdit.setText(translator.getString("edit_profile.labels.dob_placeholder"));
        }

        // Adapter order matches profileConfig.getLocations(), so index i in selectedLocations and
        // in getSelected() on save refers to the same location.
        ArrayAdapter<String> regionsAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item);
        for (Location2 location : profileConfig.getLocations()) {
            regionsAdapter.add(location.getName());
        }

        final boolean[] selectedLocations = new boolean[profileConfig.getLocations().size()];

        for(int i = 0; i < profileConfig.getLocations().size(); i++){
            // A location is ticked when the user's stored locations contain it.
            selectedLocations[i] = user.getLocations().contains(profileConfig.getLocations().get(i));
        }

        // The listener is empty because the selection is read back with getSelected() in save and
        // in validateRequiredFields.
        regionsEdit.setAdapter(regionsAdapter, false, new MultiSpinner.MultiSelectionListener() {
            public void onItemsSelected(boolean[] selected) {
            }
        });

        regionsEdit.setSelected(selectedLocations);

        homeLocationCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlacePicker();
            }
        });

        // Only a stored home location with both coordinates is restored. The Place below carries
        // just those coordinates, and the address comes from the stored record into the text box,
        // which save reads later.
        Location2 homeLocation = user.getHomeLocation();
        if(homeLocation != null && homeLocation.getLatitude() != null && homeLocation.getLongitude() != null){

            final Location2 homeLocation2 = homeLocation;
            selectedPlace = new com.google.android.gms.location.places.Place() {
                @Override
                public LatLng getLatLng() {
                    return new LatLng(homeLocation2.getLatitude(),homeLocation2.getLongitude());
                }

                @Override
                public CharSequence getAddress() {
                    return null;
                }

                @Override
                public CharSequence getName() {
                    return null;
                }
            };
            homeLocationAddress.setText(homeLocation.getAddress());
            showPlace(selectedPlace);
            homeLocationAddress.setVisibility(View.VISIBLE);
        }

        nextContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Page count is one default page plus one per populated group; with two groups the
                // pages are 0 to 2 and page 2 is the finish page.
                ProfileFieldList profileFields = profileConfig.getPopulatedGroups();
                int totalPages = profileFields.size() + 1;
                boolean finishPage = currentPage == totalPages - 1;

                // The validators return true on failure, so each check returns early and keeps the
                // user on the page. The JsonBuilders here are thrown away, because only the checks
                // matter until save collects again.
                if(currentPage == 0){
                    if (validateRequiredFields()) {
                        return;
                    }

                    if(collectAndValidate(new JsonBuilder())) {
                        return;
                    }
                } else {
                    if(validateGroup(new JsonBuilder(), profileFields.get(currentPage - 1))) {
                        return;
                    }
                }

                // On the last page save runs the full validation again over every page. This
                // callback is empty because save shows the outcome itself.
                if(finishPage)
                    save(new ResultCallback<Object>() {
                        @Override
                        public void onResult(boolean success, Object data) {

                        }
                    });
                else {
                    currentPage += 1;
                    showPage(currentPage);
                }
            }
        });

        previousContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Going back needs no validation, and page 0 is the floor.
                if(currentPage!=0 ) {
                    currentPage -= 1;
                    showPage(currentPage);
                }
            }
        });
    }

    /**
     * Asks for fine location through Dexter, then starts the place picker with request code 1003,
     * which onActivityResult handles. A tap is ignored while a Dexter request is still pending. A
     * permanent denial shows a snackbar whose action opens this app's system settings; a plain
     * denial does nothing.
     */
    void openPlacePicker() {
        if (!com.karumi.dexter.Dexter.isRequestOngoing()) {
            com.karumi.dexter.Dexter.checkPermission(new com.karumi.dexter.listener.single.PermissionListener() {

                @Override
                public void onPermissionGranted(com.karumi.dexter.listener.PermissionGrantedResponse response) {

                    com.google.android.gms.location.places.ui.PlacePicker.IntentBuilder builder = null;
                    try {
                        builder = new com.google.android.gms.location.places.ui.PlacePicker.IntentBuilder();
                        // The progress wheel stays visible until the 1003 result arrives.
                        homeLocationProgress.setVisibility(View.VISIBLE);
                        startActivityForResult(builder.build(getActivity()), 1003);
                    } catch (GooglePlayServicesRepairableException e) {
                        Toasts.showToast(getActivity(),"Repair google play services");
                    } catch (GooglePlayServicesNotAvailableException e) {
                        Toasts.showToast(getActivity(),"Google play services not present");
                    }
                }

                @Override
                public void onPermissionDenied(com.karumi.dexter.listener.PermissionDeniedResponse response) {
                    if (response.isPermanentlyDenied()) {
                        Snackbar.make(getView(), translator.getString("global.message.camera_permission"), Snackbar.LENGTH_LONG)
                                .setAction("Settings", settingsClickListener).show();
                    }
                }

                @Override
                public void onPermissionRationaleShouldBeShown(com.karumi.dexter.listener.PermissionRequest permission, PermissionToken token) {
                    // Goes straight on to the system prompt without showing any rationale of its
                    // own.
                    token.continuePermissionRequest();
                }

                View.OnClickListener settingsClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.parse("package:" + getActivity().getApplicationContext().getPackageName());
                        intent.setData(uri);
                        startActivity(intent);
                    }
                };
            },Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    /**
     * Shows the place on the embedded map and makes a tap on the map open an external maps URL
     * routed to its coordinates. lat and lng are copied into finals because the click listener and
     * the async map callback both use them after this returns.
     */
    private void showPlace(com.google.android.gms.location.places.Place place){

        final Double lat = place.getLatLng().latitude;
        final Double lng = place.getLatLng().longitude;

        mapContainer.setVisibility(View.VISIBLE);
        mapContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent navigation = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse("http://maps.google.com/maps?daddr=" + lat + "," + lng));
                startActivity(navigation);
            }
        });
        // The map loads asynchronously, so the camera moves and the marker wait for onMapReady:
        // centred on the place at zoom 16, with the map toolbar off.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(lat, lng)));
                googleMap.moveCamera(CameraUpdateFactory.zoomTo(16.0F));
                googleMap.getUiSettings().setMapToolbarEnabled(false);
                googleMap.addMarker(new com.google.android.gms.maps.model.MarkerOptions().position(new LatLng(lat, lng)));
            }
        });
    }

    /**
     * Applies palette theming and the translated labels. It touches only colours, labels and
     * hints, so it can run again without changing entered values.
     */
    @Override
    public void refresh() {
        palette.applyGradient(container);
        palette.applyCardAndTexts(profileContainer, Arrays.asList(firstNameLabel, lastNameLabel, phoneLabel, statusLabel, aboutMeLabel,
                designationLabel, companyLabel, dobLabel, regionsLabel, homeLocationLabel), new ArrayList<TextView>());
        profileCard.setBackgroundColor(palette.cardColor());
        palette.applyBorderedSurfaces(Arrays.asList(firstNameEdit, lastNameEdit, phoneEdit, statusEdit, aboutMeEdit, designationEdit,
                companyEdit, dobEdit, regionsEdit, homeLocationAddress));
        statusLabel.setText(translator.getString("edit_profile.labels.status"));
        firstNameLabel.setText(translator.getString("edit_profile.labels.first_name"));
        lastNameLabel.setText(translator.getString("edit_profile.labels.last_name"));
        phoneLabel.setText(translator.getString("edit_profile.labels.phone"));
        designationLabel.setText(translator.getString("edit_profile.labels.designation"));
        aboutMeLabel.setText(translator.getString("edit_profile.labels.about_me"));
        companyLabel.setText(translator.getString("edit_profile.labels.company"));
        dobLabel.setText(translator.getString("edit_profile.labels.date_of_birth"));
        regionsLabel.setText(translator.getString("edit_profile.labels.locations"));
        homeLocationLabel.setText(translator.getString("edit_profile.labels.select_location") + " >");
        homeLocationAddress.setHint(translator.getString("edit_profile.labels.address_placeholder"));
        palette.applySecondaryColor(previousContainer);
        palette.applySecondaryWithTexts(nextContainer,Arrays.asList(finishButton), new ArrayList<TextView>());
        nextButton.setImageBitmap(ImageUtils.tintedBitmap(getActivity(), R.drawable.circled_right, palette.textOnSecondaryColor()));
        previousButton.setImageBitmap(ImageUtils.tintedBitmap(getActivity(), R.drawable.circled_left, palette.textOnSecondaryColor()));
    }

    /**
     * Builds the form from config and user. It fills the default boxes, shows or hides each
     * default card from its field settings, inflates every custom field view, then shows page 0
     * and applies dependency visibility. Views and profileFields entries are added without
     * clearing, so a second call would duplicate them.
     */
    private void populateFields(){

        User user = this.user;

        firstNameEdit.setText(user.getFirstName());
        lastNameEdit.setText(user.getLastName());
        statusEdit.setText(user.getStatus());
        aboutMeEdit.setText(user.getAbout());
        companyEdit.setText(user.getCompany());
        phoneEdit.setText(user.getPhone());
        designationEdit.setText(user.getDesignation());

        // All default cards start hidden, and only fields in getActiveDefaultUserFields() marked
        // visible turn back on; a field absent from that list stays hidden.
        profileCard.setVisibility(View.GONE);
        statusCard.setVisibility(View.GONE);
        firstNameCard.setVisibility(View.GONE);
        lastNameCard.setVisibility(View.GONE);
        phoneCard.setVisibility(View.GONE);
        companyCard.setVisibility(View.GONE);
        designationCard.setVisibility(View.GONE);
        aboutMeCard.setVisibility(View.GONE);
        homeLocationCard.setVisibility(View.GONE);
        regionsCard.setVisibility(View.GONE);
        dobCard.setVisibility(View.GONE);

        for(ProfileField profileField: profileConfig.getActiveDefaultUserFields()) {

            // Each default field follows the same pattern. Mandatory shows its star, and visible
            // shows its card. Not user-editable removes the key listener so typing has no effect,
            // and paints box and card in the card colour. First name has no star here, yet
            // validateRequiredFields always requires it.
            if(profileField.isPhone()){
                if(profileField.isMandatory()){
                    phoneStar.setVisibility(View.VISIBLE);
                }
                if(profileField.isVisible()){
                    phoneCard.setVisibility(View.VISIBLE);
                }
                if(!profileField.isUserEditable()){
                    phoneEdit.setKeyListener(null);
                    phoneEdit.setBackgroundColor(palette.cardColor());
                    phoneCard.setBackgroundColor(palette.cardColor());
                }
            }
            if(profileField.isDateOfBirth()){
                if(profileField.isMandatory()){
                    dobStar.setVisibility(View.VISIBLE);
                }
                if(profileField.isVisible()){
                    dobCard.setVisibility(View.VISIBLE);
                }
                if(!profileField.isUserEditable()){
                    dobEdit.setKeyListener(null);
                    dobEdit.setBackgroundColor(palette.cardColor());
                    dobCard.setBackgroundColor(palette.cardColor());
                }
            }

            if(profileField.isFirstName()){
                if(profileField.isVisible()){
                    firstNameCard.setVisibility(View.VISIBLE);
                }
                if(!profileField.isUserEditable()){
                    firstNameEdit.setKeyListener(null);
                    firstNameEdit.setBackgroundColor(palette.cardColor());
                    firstNameCard.setBackgroundColor(palette.cardColor());
                }
            }

            if(profileField.isLastName()){
                if(profileField.isMandatory()){
                    lastNameStar.setVisibility(View.VISIBLE);
                }
                if(profileField.isVisible()){
                    lastNameCard.setVisibility(View.VISIBLE);
                }
                if(!profileField.isUserEditable()){
                    lastNameEdit.setKeyListener(null);
                    lastNameEdit.setBackgroundColor(palette.cardColor());
                    lastNameCard.setBackgroundColor(palette.cardColor());
                }
            }
            if(profileField.isCompany()){
                if(profileField.isMandatory()){
                    companyStar.setVisibility(View.VISIBLE);
                }
                if(profileField.isVisible()){
                    companyCard.setVisibility(View.VISIBLE);
                }
                if(!profileField.isUserEditable()){
                    companyEdit.setKeyListener(null);
                    companyEdit.setBackgroundColor(palette.cardColor());
                    companyCard.setBackgroundColor(palette.cardColor());
                }
            }
            if(profileField.isDesignation()){
                if(profileField.isMandatory()){
                    designationStar.setVisibility(View.VISIBLE);
                }
                if(profileField.isVisible()){
                    designationCard.setVisibility(View.VISIBLE);
                }
                if(!profileField.isUserEditable()){
                    designationEdit.setKeyListener(null);
                    designationEdit.setBackgroundColor(palette.cardColor());
                    designationCard.setBackgroundColor(palette.cardColor());
                }
            }
            if(profileField.isStatus()){
                if(profileField.isMandatory()){
                    statusStar.setVisibility(View.VISIBLE);
                }
                if(profileField.isVisible()){
                    statusCard.setVisibility(View.VISIBLE);
                }
                if(!profileField.isUserEditable()){
                    statusEdit.setKeyListener(null);
                    statusEdit.setBackgroundColor(palette.cardColor());
                    statusCard.setBackgroundColor(palette.cardColor());
                }
            }
            if(profileField.isAbout()){
                if(profileField.isMandatory()){
                    aboutMeStar.setVisibility(View.VISIBLE);
                }
                if(profileField.isVisible()){
                    aboutMeCard.setVisibility(View.VISIBLE);
                }
                if(!profileField.isUserEditable()){
                    aboutMeEdit.setKeyListener(null);
                    aboutMeEdit.setBackgroundColor(palette.cardColor());
                    aboutMeCard.setBackgroundColor(palette.cardColor());
                }
            }
            if(profileField.isLocationIds()){
                if(profileField.isMandatory()){
                    regionsStar.setVisibility(View.VISIBLE);
                }
                if(profileField.isVisible()){
                    regionsCard.setVisibility(View.VISIBLE);
                }
                if(!profileField.isUserEditable()){
                    regionsEdit.setKeyListener(null);
                    regionsEdit.setBackgroundColor(palette.cardColor());
                    regionsCard.setBackgroundColor(palette.cardColor());
                }
            }
            if(profileField.isHomeLocation()){
                if(profileField.isMandatory()){
                    homeLocationStar.setVisibility(View.VISIBLE);
                }
                if(profileField.isVisible()){
                    homeLocationCard.setVisibility(View.VISIBLE);
                }
                if(!profileField.isUserEditable()){
                    // For the home location the read-only case only strips the label's key
                    // listener; the card still opens the place picker when tapped.
                    homeLocationLabel.setKeyListener(null);
                    homeLocationCard.setBackgroundColor(palette.cardColor());
                }
            }
            if(profileField.isImage()){
                if(profileField.isVisible()){
                    profileCard.setVisibility(View.VISIBLE);
                }
            }
        }

        // Uses the user's photo URL when present, otherwise a bundled placeholder.
        if(StringUtils.isNotEmpty(user.getPhotoUrl())) {
            Picasso.get().load(user.getPhotoUrl()).into(profileImage);
        } else {
            Picasso.get().load(R.drawable.profile_with_camera).into(profileImage);
        }

        // Ungrouped custom fields go first in defaultFields and are registered in both view maps,
        // which is what lets page 0 show them.
        EntryList userFields = profileConfig.getActiveAdditionalUserFields();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        if(!userFields.isEmpty()) {
            for (int i = 0; i < userFields.size(); i++) {
                UserField field = userFields.get(i);
                View userfieldView = this.createFieldView(inflater, field);
                bindFieldValue(userFields, i, userfieldView,
                        user.getAdditionalField(field.getId()));
                fieldViews.put(field.getId(), userfieldView);
                fieldViewsById.put(field.getId(), userfieldView);
                defaultFields.addView(userfieldView);
                profileFields.add(field);
            }
        }

        // Each populated group adds a header followed by its field views, in config order. Those
        // field views go only into fieldViewsById and groupFieldViews, so page 0 never shows them.
        ProfileFieldList profileFieldList = profileConfig.getPopulatedGroups();
        if(!profileFieldList.isEmpty()) {
            for(ProfileField2 fieldGroup: profileFieldList) {

                addGroupView(inflater, fieldGroup);
                EntryList groupFields = fieldGroup.getAdditionalUserFields();
                ArrayList<View> views = new ArrayList<View>();
                for (int el = 0; el < groupFields.size(); el++) {
                    UserField field = groupFields.get(el);
                    View userfieldView = this.createFieldView(inflater, field);
                    bindFieldValue(groupFields, el, userfieldView,
                            user.getAdditionalField(field.getId()));
                    views.add(userfieldView);
                    defaultFields.addView(userfieldView);
                    profileFields.add(field);
                    fieldViewsById.put(field.getId(), userfieldView);
                }
                groupFieldViews.put(fieldGroup.getId(), views);
            }
        }

        // showPage(0) sets up the first page and the buttons; updateDependentFields then
        // re-applies dependency visibility for every custom field.
        showPage(0);
        updateDependentFields();
    }

    /**
     * Resets both buttons, dims previous on page 0 and labels the finish button save on the last
     * page and next elsewhere; with one group, page 1 shows save. Content is left to
     * showPageContent.
     */
    private void showPage(int page) {

        ProfileFieldList profileFieldList = profileConfig.getPopulatedGroups();
        int totalPages = profileFieldList.size() + 1;
        nextContainer.setAlpha(1);
        previousContainer.setAlpha(1);
        finishButton.setText(translator.getString("edit_profile.labels.next"));

        if(page == 0){
            previousContainer.setAlpha((float)0.5);
        }

        if(page == totalPages - 1){
            finishButton.setText(translator.getString("edit_profile.labels.save"));
        }

        showPageContent(page);
    }

    /**
     * Hides every custom view, then shows only the requested page. A field with dependencies is
     * shown only when dependenciesSatisfied agrees with the current selectedOptions.
     */
    private void showPageContent(int page) {

        profileCard.setVisibility(View.GONE);
        profileContainer.setVisibility(View.GONE);
        for(String fieldKey: fieldViews.keySet()) {
            fieldViews.get(fieldKey).setVisibility(View.GONE);
        }
        for(String groupKey: groupViews.keySet()) {
            groupViews.get(groupKey).setVisibility(View.GONE);
            for(View view: groupFieldViews.get(groupKey)) {
                view.setVisibility(View.GONE);
            }
        }
        
        if(page == 0) {
            profileCard.setVisibility(View.VISIBLE);
            profileContainer.setVisibility(View.VISIBLE);
            // profileFields also lists grouped fields, and the fieldViews check keeps them off
            // page 0.
            for(UserField field: profileFields) {
                if(fieldViews.containsKey(field.getId()) && (!field.hasDependencies() || field.dependenciesSatisfied(selectedOptions))) {
                    fieldViews.get(field.getId()).setVisibility(View.VISIBLE);
                }
            }
            return;
        }

        ProfileFieldList profileFieldList = profileConfig.getPopulatedGroups();
        // Page n maps to group n-1. The next and previous handlers keep currentPage between 0 and
        // the group count, so the lookup stays in range.
        ProfileField2 fieldGroup = profileFieldList.get(page - 1);
        groupViews.get(fieldGroup.getId()).setVisibility(View.VISIBLE);
        for(UserField field: fieldGroup.getAdditionalUserFields()) {
            if(!field.hasDependencies() || field.dependenciesSatisfied(selectedOptions)) {
                fieldViewsById.get(field.getId()).setVisibility(View.VISIBLE);
            }
        }
    }
    
    /**
     * Picks a layout by field type, and the first match wins. Select fields get the multi-select
     * layout, text fields the single-select layout, checkbox fields the range layout, date and
     * number fields the date layout, country fields the file layout, time fields the photo layout,
     * and all others free text. bindFieldValue and the validators cast label_edit in the same
     * order, so all of them must change together.
     */
    private View createFieldView(LayoutInflater inflater, UserField field) {
        
        View userfieldView;

        if(field.isSelectField()){
            userfieldView = inflater.inflate(R.layout.user_multi_select_field, null, false);
        }
        else if(field.isTextField()){
            userfieldView = inflater.inflate(R.layout.user_single_select_field, null, false);
        }
        else if(field.isCheckboxField()){
            userfieldView = inflater.inflate(R.layout.user_range_field, null, false);
        }
        else if(field.isDateField()){
            userfieldView = inflater.inflate(R.layout.user_date_field, null, false);
        }
        else if(field.isNumberField()){
            userfieldView = inflater.inflate(R.layout.user_date_field, null, false);
        }
        else if(field.isCountryField()){
            userfieldView = inflater.inflate(R.layout.user_file_field, null, false);
        }
        else if(field.isTimeField()){
            userfieldView = inflater.inflate(R.layout.user_photo_field, null, false);
        }
        else {
            userfieldView = inflater.inflate(R.layout.user_free_text_field, null, false);
        }
        
        return userfieldView;
    }

    /**
     * Inflates a group header, records it in groupViews and adds it to defaultFields ahead of the
     * group's fields, so header and fields sit together. The expand icon and filled count stay
     * hidden; only the name shows, plus a star when hasEmptyRequiredField finds a gap.
     */
    private void addGroupView(LayoutInflater inflater, ProfileField2 fieldGroup) {

        View groupfieldView = inflater.inflate(R.layout.user_field_group, null, false);
        groupViews.put(fieldGroup.getId(), groupfieldView);
        groupExpanded.put(fieldGroup.getId(), true);

        TextView groupNameText = (TextView) groupfieldView.findViewById(R.id.group_name);
        TextView groupFilledText = (TextView) groupfieldView.findViewById(R.id.group_filled);
        TextView starText = (TextView) groupfieldView.findViewById(R.id.star);
        starText.setVisibility(View.GONE);
        final ImageView expandCollapseImage = (ImageView) groupfieldView.findViewById(R.id.exapand_collapse_icon);
        groupNameText.setTextColor(palette.textOnPrimaryColor());
        groupFilledText.setTextColor(palette.textOnPrimaryColor());
        groupNameText.setText(fieldGroup.getName());
        defaultFields.addView(groupfieldView);

        expandCollapseImage.setVisibility(View.GONE);
        groupFilledText.setVisibility(View.GONE);

        // Show star if any of the required fields in the group are empty
        if(hasEmptyRequiredField(fieldGroup.getAdditionalUserFields())) {
            starText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checks the stored values on user, not what is typed now. A mandatory field stored as empty
     * returns true, while a filled field or any optional field is skipped. It runs only when the
     * header is built, so the star does not follow later edits.
     */
    private boolean hasEmptyRequiredField(EntryList additionalUserFields) {

        for(UserField field: additionalUserFields) {
            boolean isFieldFilled = StringUtils.isNotEmpty(user.getAdditionalField(field.getId()));
            if(isFieldFilled) continue;
            if(field.isMandatory()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fills one custom field view from its stored value and wires its editor; position indexes
     * userFields. Each branch casts label_edit to the widget its layout holds, so the branch order
     * must match createFieldView. For optional fields the star is made invisible but keeps its
     * space.
     */
    private void bindFieldValue(EntryList userFields, final int position, View view, String value) {

        final UserField field = userFields.get(position);
        TextView label = (TextView) view.findViewById(R.id.label);
        RelativeLayout viewcontainer = (RelativeLayout) view.findViewById(R.id.user_field_container);
        palette.applyCardAndTexts(view, Arrays.asList(label), new ArrayList<TextView>());
        label.setText(field.getName());
        if(!field.isMandatory()) {
            View starView = view.findViewById(R.id.star);
            starView.setVisibility(View.INVISIBLE);
        }

        if(field.isSelectField()){

            final MultiSpinner spinner = (MultiSpinner) view.findViewById(R.id.label_edit);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_spinner_item);
            for (NamedEntity weighedOption : field.getAdditionalOptions()){
                adapter.add(weighedOption.getName());
            }

            final boolean[] selectedVals = new boolean[field.getAdditionalOptions().size()];
            // The stored value is a comma-separated list of option ids; "a,c" with options a, b, c
            // ticks the first and third. This local list shadows the selectedOptions map, so
            // multi-select choices never feed the dependency checks.
            final List<String> selectedOptions = Arrays.asList(value.split(Pattern.quote(",")));
            if(value.split(Pattern.quote(",")).length > 0) {
                for(int i = 0; i < field.getAdditionalOptions().size(); i++){
                    selectedVals[i] = selectedOptions.contains(field.getAdditionalOptions().get(i).getId());
                }
            }

            spinner.setAdapter(adapter, false, new MultiSpinner.MultiSelectionListener() {
                @Override
                public void onItemsSelected(boolean[] selected) {
                    field.isTextField();
                }
            });

            spinner.setSelected(selectedVals);
            palette.applyBorderedSurfaces(Arrays.asList((TextView)spinner));
        } else if(field.isTextField()){
            final SingleSpinner spinner = (SingleSpinner) view.findViewById(R.id.label_edit);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_spinner_item);

            for (NamedEntity option : field.getAdditionalOptions()){
                adapter.add(option.getName());
            }

            // Single-choice picks are the only writes to selectedOptions, and each pick re-runs
            // visibility for fields that depend on this one.
            spinner.setAdapter(adapter, new SingleSpinner.SingleSelectionListener() {
                @Override
                public void onItemSelected(int position) {
                    String selectedOption = field.getAdditionalOptions().get(position).getId();
                    selectedOptions.put(field.getId(), selectedOption);
                    updateFieldVisibility(field);
                }
            });

            // A stored id preselects its option and seeds selectedOptions so dependent fields
            // start in the right state; an id that matches no option leaves nothing selected.
            if(StringUtils.isNotEmpty(value)) {
                for(int i = 0; i < field.getAdditionalOptions().size(); i++){
                    String selectedOption = field.getAdditionalOptions().get(i).getId();
                    if(value.equals(selectedOption)) {
                        selectedOptions.put(field.getId(), selectedOption);
                        spinner.setSelected(i);
                        break;
                    }
                }
            }

            palette.applyBorderedSurfaces(Arrays.asList((TextView)spinner));

        }else if(field.isCheckboxField()){

            final DiscreteSlider slider = (DiscreteSlider)view.findViewById(R.id.label_edit);
            slider.setBackdropFillColor(ImageUtils.withAlpha(palette.secondaryColor(), 1));
            slider.setBackdropStrokeColor(ImageUtils.withAlpha(palette.secondaryColor(), 1));
            slider.setThumb(new BitmapDrawable(getResources(), ImageUtils.tintedBitmap(getActivity(),
                    ImageUtils.decodeResource(getResources(), R.drawable.default_thumb), palette.secondaryColor())));
            if(StringUtils.isNotEmpty(value)) {
                // Slider positions are 0-based offsets from configMin. With min 1 and max 5 there
                // are 5 ticks, and a stored "3" becomes position 2. The value is parsed as a float
                // and rounded, so "2.6" lands on 3; collection adds configMin back.
                slider.setPosition(Math.round(Float.parseFloat(value)) - field.getConfigMin());
            }
            slider.setTickMarkCount(field.getConfigMax() - field.getConfigMin() + 1);
            slider.setOnDiscreteSliderChangeListener(new DiscreteSlider.OnDiscreteSliderChangeListener() {
                @Override
                public void onPositionChanged(int value) {
                    slider.setPosition(value);
                }
            });

        } else if(field.isDateField()) {

            Date date = null;
            final TextView dateView = (TextView) view.findViewById(R.id.label_edit);
            palette.applyBorderedSurfaces(Arrays.asList(dateView));

            // Both parsers are tried in turn, and each failure is logged. When the second one
            // throws, date keeps the first one's result, so a slash-style value still shows. The
            // shown text is always in slash form, which collection parses back.
            if(StringUtils.isNotEmpty(value)){
                try {
                    date = DateUtils.parseSlashDate(value);
                } catch(Exception e) {
                    Crashlytics.logException(e);
                }

                try {
                    date = DateUtils.parseDate(value);
                } catch(Exception e) {
                    Crashlytics.logException(e);
                }

                if(date != null) {
                    dateView.setText(DateUtils.formatSlashDate(date));
                } else {
                    // "Select Date" doubles as the empty marker that collectAndValidate and
                    // validateGroup compare against, so the texts must stay identical.
                    dateView.setText("Select Date");
                }
            }
            else {
                dateView.setText("Select Date");
            }

            dateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog opens at the stored value read with parseDate, not at the date
                    // now shown, or at today when nothing is stored.
                    Date date = new Date();
                    if(StringUtils.isNotEmpty(value)){
                        date = DateUtils.parseDate(value);
                    }
                    DatePickerDialog dateDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                            Date date = new Date(year - 1900, month, dayOfMonth);
                            dateView.setText(DateUtils.formatSlashDate(date));
                        }
                    }, date.getYear() + 1900, date.getMonth(), date.getDate());
                    dateDialog.show();
                }
            });
        } else if(field.isNumberField()) {

            final TextView timeView = (TextView) view.findViewById(R.id.label_edit);
            palette.applyBorderedSurfaces(Arrays.asList(timeView));

            if(StringUtils.isNotEmpty(value)){
                // A stored 24-hour time is shown in 12-hour form, and collection turns it back
                // into 24-hour form with parseTime12 and formatTime24.
                timeView.setText(DateUtils.formatTime12(DateUtils.parseTime24(value)));
            }
            else {
                // "Select Time" is the empty marker that collection checks for.
                timeView.setText("Select Time");
            }

           timeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Date date = new Date();
                    try {
                        if(StringUtils.isNotEmpty(value)){
                            date = DateUtils.parseTime24(value);
                        }
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }

                    TimePickerDialog timeDialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            // Only hourOfDay and minute come from the picker.
                            Date date = new Date(2018, 10, 10, hourOfDay, minute);
                            timeView.setText(DateUtils.formatTime12(date));
                        }
                    }, date.getHours(), date.getMinutes(), false);
                    timeDialog.show();
                }
            });
    } else if(field.isCountryField()) {

        final TextView fileView = (TextView) view.findViewById(R.id.label_edit);
        palette.applyCardAndTexts(view, Arrays.asList(fileView), new ArrayList<TextView>());

        // The placeholder text doubles as the no-file marker read by collection. A stored value is
        // a path or URL whose last segment is shown, so "a/b/report.pdf" shows "report.pdf".
        if(StringUtils.isEmpty(value)) {
            fileView.setText("Tap to select file");
        } else {
            String[] segments = value.split("/");
            fileView.setText(segments[segments.length - 1]);
        }

        if(!field.isUserEditable()){
            fileView.setKeyListener(null);
            fileView.setBackgroundColor(palette.cardColor());
            viewcontainer.setBackgroundColor(palette.cardColor());
        }

        fileView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records which field and label the picker result belongs to; the 1014 branch of
                // onActivityResult reads them back.
                pendingFieldKey = field.getId();
                pendingFileLabel = fileView;
                requestFilePicker(1014, "*/*");
            }
        });
    }  else if(field.isTimeField()) {

            final TextView photoLabel = (TextView) view.findViewById(R.id.label_edit);
            final ImageView imageView = (ImageView) view.findViewById(com.facebook.R.id.image);
            palette.applyCardAndTexts(view, Arrays.asList(photoLabel), new ArrayList<TextView>());

            // Follows the same placeholder rule as the file field, and a stored image URL is also
            // loaded into the preview.
            if(StringUtils.isEmpty(value)) {
                photoLabel.setText("Tap to select image");
                imageView.setVisibility(View.INVISIBLE);
            } else {
                String[] segments = value.split("/");
                photoLabel.setText(segments[segments.length - 1]);
                imageView.setVisibility(View.VISIBLE);
                Picasso.get().load(value).into(imageView);
            }

            if(!field.isUserEditable()) {
                photoLabel.setKeyListener(null);
                photoLabel.setBackgroundColor(palette.cardColor());
                viewcontainer.setBackgroundColor(palette.cardColor());
            }

            photoLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sets the pending target and pickingImageForField before opening the sheet
                    // the profile photo uses, so the camera, gallery and crop results are routed
                    // to this field.
                    pendingFieldKey = field.getId();
                    pendingFileLabel = photoLabel;
                    pendingImageView = imageView;
                    pickingImageForField = true;
                    showImagePicker();
                }
            });
        }
        else {

            // Free-text fallback: the stored value goes straight into the box and is read back as
            // typed.
            EditText editText = (EditText) view.findViewById(R.id.label_edit);
            palette.applyBorderedSurfaces(Arrays.asList(editText));
            editText.setText(value);
            if(!field.isUserEditable()){
                editText.setKeyListener(null);
                editText.setBackgroundColor(palette.cardColor());
                viewcontainer.setBackgroundColor(palette.cardColor());
            }
        }
    }

    /**
     * Runs the dependency pass once for each custom field, so every dependent field is shown or
     * hidden from the current selectedOptions.
     */
    private void updateDependentFields() {
        for(UserField field: profileFields) {
            updateFieldVisibility(field);
        }
    }
    /**
     * Shows each field that depends on changedField when its conditions hold and hides it
     * otherwise; it sets visibility directly, whatever page is current.
     */
    private void updateFieldVisibility(UserField changedField) {
        for(UserField field: profileFields) {
            if(field.dependsOn(changedField)) {
                View view = fieldViewsById.get(field.getId());
                if(field.dependenciesSatisfied(selectedOptions)) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Opens a bottom sheet offering gallery or camera. The same sheet serves the profile photo and
     * photo fields, told apart by the pickingImageForField flag that the caller sets. Gallery goes
     * through requestFilePicker with code 1001; camera asks for the camera permission and then
     * calls launchCamera.
     */
    private void showImagePicker() {
        com.flipboard.bottomsheet.commons.MenuSheetView menuSheetView =  new com.flipboard.bottomsheet.commons.MenuSheetView(getActivity(),
                com.flipboard.bottomsheet.commons.MenuSheetView.MenuType.LIST, translator.getString("profile.labels.new_profile_pic"),
                new com.flipboard.bottomsheet.commons.MenuSheetView.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {

                        // The sheet is closed before the next screen or prompt opens.
                        if (bottomSheet.isSheetShowing()) {
                            bottomSheet.dismissSheet();
                        }

                        if (menuItem.getItemId() == R.id.from_gallery) {
                            requestFilePicker(1001, "image/*");
                        } else if (menuItem.getItemId() == R.id.take_photo) {
                            if (!com.karumi.dexter.Dexter.isRequestOngoing()) {
                                com.karumi.dexter.Dexter.checkPermission(new com.karumi.dexter.listener.single.PermissionListener() {

                                    @Override
                                    public void onPermissionGranted(com.karumi.dexter.listener.PermissionGrantedResponse response) {
                                        launchCamera();
                                    }

                                    @Override
                                    public void onPermissionDenied(com.karumi.dexter.listener.PermissionDeniedResponse response) {
                                        if (response.isPermanentlyDenied()) {
                                            Snackbar.make(getView(), translator.getString("global.message.camera_permission"), Snackbar.LENGTH_LONG)
                                                    .setAction("Settings", settingsClickListener).show();
                                        }
                                    }

                                    @Override
                                    public void onPermissionRationaleShouldBeShown(com.karumi.dexter.listener.PermissionRequest permission, PermissionToken token) {
                                        token.continuePermissionRequest();
                                    }

                                    View.OnClickListener settingsClickListener = new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent();
                                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            Uri uri = Uri.parse("package:" + getActivity().getApplicationContext().getPackageName());
                                            intent.setData(uri);
                                            startActivity(intent);
                                        }
                                    };
                                },Manifest.permission.CAMERA);
                            }
                        }
                        // Returning true marks the click as handled.
                        return true;
                    }
                });
        menuSheetView.inflateMenu(R.menu.pick_image);
        Menu menu = menuSheetView.getMenu();
        MenuItem subgalleryItem = menu.findItem(R.id.from_gallery);
        MenuItem subcameraItem = menu.findItem(R.id.take_photo);
        subgalleryItem.setTitle(translator.getString("timeline.labels.from_gallery"));
        subcameraItem.setTitle(translator.getString("timeline.labels.take_photo"));
        bottomSheet.showWithSheetView(menuSheetView);
    }

    /**
     * Creates an empty temp PNG and tells the camera app to write into it through EXTRA_OUTPUT,
     * with the result coming back under code 1000. The file is stored in cameraImageFile or
     * cameraFieldImageFile according to pickingImageForField, which is how onActivityResult finds
     * it again.
     */
    private void launchCamera() {
        File tempDir = null;
        try {
            tempDir = AppFiles.tempDir(getActivity(), level);
        } catch(IOException e) {
            // With no temp directory the capture is not started.
            Toasts.showToast(getActivity(), translator.getString("global.message.image_setting_failure"));
            return;
        }

        File imageFile = createImageFile(tempDir);
        if(!pickingImageForField) {
            cameraImageFile = imageFile;
        } else {
            cameraFieldImageFile = imageFile;
        }
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        new IntentBuilder(takePictureIntent).putParcelable(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile)).apply();
        startActivityForResult(takePictureIntent, 1000);
    }

    /**
     * Makes a uniquely named PNG under storageDir and creates missing parent directories. An
     * IOException is swallowed and the File is returned even if it was not created.
     */
    private File createImageFile(File storageDir)  {
        File  image = new File(storageDir, UUID.randomUUID().toString() + ".png");
        try {
            image.getParentFile().mkdirs();
            image.createNewFile();
        } catch (IOException e) {
        }
        return image;
    }

    /**
     * Dispatches on request code y and result code x: 1003 is the place picker, 1001 gallery, 1000
     * camera, 1014 document and 69 the crop screen. Both photo sources end in the crop screen,
     * whose result comes back under 69. Returns at once when the fragment is detached, since every
     * branch touches views.
     */
    @Override
    public void onActivityResult(int y, int x, Intent data) {
        if (!isAttached()) {
            return;
        }

        if(y == 1003) {
            // The wheel shown by openPlacePicker is hidden for any result. On success the picked
            // address fills the box, the map moves and selectedPlace is replaced.
            homeLocationProgress.setVisibility(View.GONE);
            if (x == Activity.RESULT_OK) {
                com.google.android.gms.location.places.Place place = com.google.android.gms.location.places.ui.PlacePicker.getPlace(getActivity(), data);
                homeLocationAddress.setText(place.getAddress());
                homeLocationAddress.setVisibility(View.VISIBLE);
                showPlace(place);
                selectedPlace = place;
                homeLocationAddress.requestFocus();
            } else {
                Toasts.showToast(getActivity(),"Error setting place");
            }
        }
        // crop result
        else if (y == 69) {
            // The crop writes over its source file, so for the profile photo cameraImageFile now
            // holds the cropped image that save uploads, and the view only previews it. For a
            // field, the URI is kept for upload and the pending targets are cleared.
            if(x == Activity.RESULT_OK) {
                Uri croppedUri = com.yalantis.ucrop.UCrop.getOutput(data);
                if(!pickingImageForField) {
                    profileImage.setImageURI(croppedUri);
                } else {
                    if(pendingFieldKey == null || pendingImageView == null) {
                        Toasts.showToast(getActivity(), translator.getString("global.message.image_setting_failure"));
                    } else {
                        selectedFileUris.put(pendingFieldKey, croppedUri);
                        String displayName = AppFiles.getDisplayName(getActivity().getContentResolver(), croppedUri);
                        pendingFileLabel.setText(displayName);
                        pendingImageView.setVisibility(View.VISIBLE);
                        pendingImageView.setImageURI(croppedUri);
                        pendingFieldKey = null;
                        pendingImageView = null;
                    }
                    // Reset here so the next pick defaults to the profile photo.
                    pickingImageForField = false;
                }
            } else {
                pickingImageForField = false;
                Toasts.showToast(getActivity(), translator.getString("global.message.image_setting_failure"));
            }
        } else if (y == 1001) {
            // A gallery pick is copied into a new temp PNG by saveBitmap, which also updates the
            // matching temp file field; that file is then cropped to a square.
            if(x == Activity.RESULT_OK && data != null) {
                Uri selectedImageUri = data.getData();
                try {
                    saveBitmap(MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), selectedImageUri));
                    com.yalantis.ucrop.UCrop.Options options = new com.yalantis.ucrop.UCrop.Options();
                    options.setToolbarColor(palette.primaryColor());
                    options.setActiveWidgetColor(palette.secondaryColor());
                    options.setStatusBarColor(palette.primaryDarkColor());
                    options.setToolbarWidgetColor(palette.textOnPrimaryColor());
                    File imageFile = !pickingImageForField ? cameraImageFile : cameraFieldImageFile;
                    Uri source = Uri.fromFile(new File(imageFile.getAbsolutePath()) );
                    Uri dest = source;
                    // Source and destination are the same file, so the crop replaces the saved
                    // copy.
                    com.yalantis.ucrop.UCrop.of(source, dest).withAspectRatio(1,1).withOptions(options).start(getActivity());
                } catch (IOException e) {
                    pickingImageForField = false;
                    Toasts.showToast(getActivity(), translator.getString("global.message.image_setting_failure"));
                    e.printStackTrace();
                }
            } else {
                pickingImageForField = false;
                Toasts.showToast(getActivity(), translator.getString("global.message.image_setting_failure"));
            }
        } else if (y == 1000) {
            if(x == Activity.RESULT_OK) {
                try {
                    com.yalantis.ucrop.UCrop.Options options = new com.yalantis.ucrop.UCrop.Options();
                    options.setToolbarColor(palette.primaryColor());
                    options.setActiveWidgetColor(palette.secondaryColor());
                    options.setStatusBarColor(palette.primaryDarkColor());
                    options.setToolbarWidgetColor(palette.textOnPrimaryColor());
                    // Crops the file the camera wrote into. The condition is written the other way
                    // round from the gallery branch but selects the same file.
                    File imageFile = pickingImageForField ? cameraFieldImageFile : cameraImageFile;
                    Uri source = Uri.fromFile(new File(imageFile.getAbsolutePath()) );
                    Uri dest = Uri.fromFile(new File(imageFile.getAbsolutePath()) );

                    com.yalantis.ucrop.UCrop.of(source, dest).withAspectRatio(1,1).withOptions(options).start(getActivity());
                } catch (Exception e) {
                    pickingImageForField = false;
                    Toasts.showToast(getActivity(), translator.getString("global.message.image_setting_failure"));
                    e.printStackTrace();
                }
            } else {
                pickingImageForField = false;
                Toasts.showToast(getActivity(), translator.getString("global.message.image_setting_failure"));
            }
        } else if(y == 1014) {
            // Stores the picked document for upload and shows its display name; documents skip the
            // crop.
            if(x == Activity.RESULT_OK && data != null) {
                Uri documentUri = data.getData();
                // A result with no pending field is dropped with the failure toast.
                if(pendingFieldKey == null) {
                    Toasts.showToast(getActivity(), translator.getString("global.message.image_setting_failure"));
                } else {
                    selectedFileUris.put(pendingFieldKey, documentUri);
                    String displayName = AppFiles.getDisplayName(getActivity().getContentResolver(), documentUri);
                    pendingFileLabel.setText(displayName);
                    pendingFieldKey = null;
                }
            } else {
                Toasts.showToast(getActivity(), translator.getString("global.message.image_setting_failure"));
            }
        }
    }

    /**
     * Writes the bitmap as a PNG into the temp directory and points cameraImageFile or
     * cameraFieldImageFile at it according to pickingImageForField, then returns the same bitmap.
     * When no temp directory can be had it shows a toast and leaves both file fields unchanged.
     */
    private Bitmap saveBitmap(Bitmap bitmap) throws IOException {
        File tempDir = null;
        try {
            tempDir = AppFiles.tempDir(getActivity(), level);
        } catch(IOException e) {
            Toasts.showToast(getActivity(), translator.getString("global.message.image_setting_failure"));
            return bitmap;
        }
        File imageFile = new File(tempDir, UUID.randomUUID().toString() + ".png");
        AppFiles.saveBitmap(bitmap, imageFile);
        if(!pickingImageForField) {
            cameraImageFile = new File(imageFile.getPath());
        } else {
            cameraFieldImageFile = new File(imageFile.getPath());
        }
        return bitmap;
    }

    /**
     * Reads every input, checks all pages again, uploads any picked files, then calls
     * updateProfile. The callback gets false on any validation, upload or update failure and true
     * on success. Checks run before the overlay appears, so a failed check leaves the form usable.
     */
    public void save(final ResultCallback<Object> callback) {

        ImageUtils.hideKeyboard(getActivity());
        // Seeded with the user's stored additional fields, so collection replaces only the fields
        // it reads and the rest are sent back as stored.
        final JsonBuilder additionalFieldJson = new JsonBuilder(user.getAdditionalFields());
        final String firstName = firstNameEdit.getText().toString();
        final String lastName = lastNameEdit.getText().toString();
        final String company = companyEdit.getText().toString();
        final String designation = designationEdit.getText().toString();
        final String status = statusEdit.getText().toString();
        final String about = aboutMeEdit.getText().toString();
        final String phone = phoneEdit.getText().toString();
        final JSONArray locations = new JSONArray();
        final boolean[] selectedLocations = regionsEdit.getSelected();

        // Index i of the spinner selection matches location i of the config, as set up in
        // setupData.
        for(int i = 0; i < profileConfig.getLocations().size(); i++) {
            if(selectedLocations[i]) locations.put(profileConfig.getLocations().get(i).getId());
        }

        final String address = homeLocationAddress.getText().toString();
        // Home location is sent as lat, lng and the address box text, or as null when no place was
        // ever set.
        final JSONObject homeLocation = selectedPlace != null ? new JsonBuilder().
                put("lat", selectedPlace.getLatLng().latitude).
                put("lng", selectedPlace.getLatLng().longitude).
                put("address",address).
                build() : null;

        // Default fields are checked first, then ungrouped fields, then each group, stopping at
        // the first failure.
        if (validateRequiredFields()) {
            callback.onResult(false, null);
            return;
        }

        if(collectAndValidate(additionalFieldJson)) {
            callback.onResult(false, null);
            return;
        }

        // Every group is checked, not only the current page's, and its values go into the same
        // JSON.
        ProfileFieldList profileFieldList = profileConfig.getPopulatedGroups();
        if(!profileFieldList.isEmpty()) {
            for(ProfileField2 fieldGroup: profileFieldList) {
                if(validateGroup(additionalFieldJson, fieldGroup)) {
                    callback.onResult(false, null);
                    return;
                }
            }
        }

        // The overlay and the disabled next button block another save while uploads and the update
        // run.
        loadingOverlay.setVisibility(View.VISIBLE);
        nextButton.setEnabled(false);
        nextButton.setAlpha(0.5f);

        // Uploads finish before the update, so the JSON holds the uploaded file URLs when
        // updateProfile reads it.
        uploadImages(additionalFieldJson, new ResultCallback<Object>() {
            @Override
            public void onResult(boolean success, Object data) {

                if(success) {
                    userService.updateProfile(user, firstName, lastName, phone, status, company, designation,
                            dateOfBirth,locations, homeLocation, about, additionalFieldJson.build(), cameraImageFile,
                            new ResultCallback<User>() {
                                @Override
                                public void onResult(boolean success, User user) {

                                    // The response may arrive after the user has left; with no
                                    // activity or view, nothing else runs.
                                    if (getActivity() == null || getView() == null) {
                                        return;
                                    }
                                    loadingOverlay.setVisibility(View.GONE);
                                    if (success) {
                                        Toasts.showAltToast(getActivity(), translator.getString("edit_profile.message.success"));
                                        // One second later, post-login users have the
                                        // complete-profile flag cleared and go on to the main step
                                        // with this activity finished. Others post a profile
                                        // PostEvent on the EventBus and then go back.
                                        if (postLogin) {
                                            new Handler().postDelayed(new Runnable() {
                                                public void run() {
                                                    if (getActivity() != null) {
                                                        try {
                                                            AppPreferences.setShouldCompleteProfile(getActivity(), level, false);
                                                            SplashRouter.dispatchStep(SplashRouter.STEP_MAIN, getActivity(), level);
                                                            getActivity().finish();
                                                        } catch (IllegalStateException e) {
                                                            Crashlytics.logException(e);
                                                        }
                                                    }
                                                }
                                            }, 1000);
                                        } else {
                                            de.greenrobot.event.EventBus.getDefault().post(new PostEvent("", "Profile"));
                                            new Handler().postDelayed(new Runnable() {
                                                public void run() {
                                                    if (getActivity() != null) {
                                                        try {
                                                            getActivity().onBackPressed();
                                                        } catch (IllegalStateException e) {
                                                            Crashlytics.logException(e);
                                                        }
                                                    }
                                                }
                                            }, 1000);
                                        }
                                        // Success is reported at once; the screen change follows
                                        // after the delay.
                                        callback.onResult(true, null);
                                    } else {
                                        // On an update failure the overlay is already gone, and
                                        // the next button is re-enabled so the user can retry.
                                        nextButton.setEnabled(true);
                                        nextButton.setAlpha(1f);
                                        Snackbar.make(getView(), translator.getString("edit_profile.message.error"), Snackbar.LENGTH_LONG).show();
                                        callback.onResult(false, null);
                                    }
                                }
                            });
                } else {
                    // An upload failure restores the form the same way an update failure does.
                    loadingOverlay.setVisibility(View.GONE);
                    nextButton.setEnabled(true);
                    nextButton.setAlpha(1f);
                    Snackbar.make(getView(), translator.getString("edit_profile.message.error"), Snackbar.LENGTH_LONG).show();
                    callback.onResult(false, null);
                }
            }
        });
    }

    /**
     * Reads each ungrouped custom field's widget into a string, checks the mandatory ones and puts
     * every value into additionalFieldJson. Returns true on the first failure, after a toast and
     * focus on that widget, with earlier values already in the JSON. A mandatory field with
     * dependencies is checked only while visible, so a hidden dependent field may stay empty.
     */
    private boolean collectAndValidate(JsonBuilder additionalFieldJson) {

        EntryList userFields = profileConfig.getActiveAdditionalUserFields();
        if (!userFields.isEmpty()) {
            for (int el = 0; el < userFields.size(); el++) {
                UserField userField = userFields.get(el);
                View fieldView = fieldViewsById.get(userField.getId());
                View valueCtrl = fieldView.findViewById(R.id.label_edit);
                String fieldValue;
                // Ticked options are joined as comma-separated ids in option order; ticks on
                // options a and c give "a,c", and no ticks give an empty string.
                if (userField.isSelectField()) {
                    boolean[] selectedLocations = ((MultiSpinner) valueCtrl).getSelected();
                    fieldValue = "";
                    for (int i = 0; i < userField.getAdditionalOptions().size(); i++) {
                        if (selectedLocations[i]) {
                            if (StringUtils.isEmpty(fieldValue))
                                fieldValue = userField.getAdditionalOptions().get(i).getId();
                            else
                                fieldValue += "," + userField.getAdditionalOptions().get(i).getId();
                        }
                    }
                } else if (userField.isTextField()) {
                    // A null position means nothing was chosen and gives an empty value.
                    Integer position = ((SingleSpinner) valueCtrl).getSelected();
                    if (position != null) {
                        fieldValue = userField.getAdditionalOptions().get(position).getId();
                    } else {
                        fieldValue = "";
                    }
                } else if(userField.isCheckboxField()) {
                    // Slider position plus configMin gives the stored number. A slider always
                    // yields a value, so it never fails the mandatory check.
                    int progress = ((DiscreteSlider)valueCtrl).getPosition();
                    fieldValue = String.valueOf(userField.getConfigMin() + progress);
                } else if(userField.isDateField()) {
                    // The placeholder becomes empty; any other text is read as a slash date and
                    // stored in ISO form.
                    String dateStr = String.valueOf(((TextView) valueCtrl).getText());
                    fieldValue = !dateStr.equals("Select Date") ? DateUtils.formatIsoDate(DateUtils.parseSlashDate(dateStr)): "";
                } else if(userField.isNumberField()) {
                    String dateStr = String.valueOf(((TextView) valueCtrl).getText());
                    fieldValue = !dateStr.equals("Select Time") ? DateUtils.formatTime24(DateUtils.parseTime12(dateStr)): "";
                } else if(userField.isCountryField()) {
                    // Three cases apply. Placeholder with no pick gives null, and placeholder with
                    // a pick uses its path. A shown name with no new pick keeps the stored value.
                    // A shown name with a new pick keeps the display name, which uploadImages
                    // later swaps for the uploaded URL.
                    fieldValue = String.valueOf(((TextView) valueCtrl).getText());
                    if(fieldValue.equals("Tap to select file")) {
                        Uri selectedFile = selectedFileUris.get(userField.getId());
                        fieldValue = selectedFile != null ? selectedFile.getPath() : null;
                    } else if(selectedFileUris.get(userField.getId()) == null) {
                        fieldValue = user.getAdditionalField(userField.getId());
                    }
                } else if(userField.isTimeField()) {
                    // Photo fields follow the same three cases as file fields.
                    fieldValue = String.valueOf(((TextView) valueCtrl).getText());
                    if(fieldValue.equals("Tap to select image")) {
                        Uri selectedFile = selectedFileUris.get(userField.getId());
                        fieldValue = selectedFile != null ? selectedFile.getPath() : null;
                    } else if(selectedFileUris.get(userField.getId()) == null) {
                        fieldValue = user.getAdditionalField(userField.getId());
                    }
                } else {
                    fieldValue = ((EditText) valueCtrl).getText().toString();
                }

                if (userField.isMandatory()) {
                    boolean areRequiredFieldsEmpty = !userField.hasDependencies() || fieldView.getVisibility() == View.VISIBLE;
                    if (areRequiredFieldsEmpty && StringUtils.isEmpty(fieldValue)) {
                        Toasts.showSecondaryToast(getActivity(), userField.getName() + " " + translator.getString("profile.message.empty"));
                        valueCtrl.requestFocus();
                        return true;
                    }
                }

                additionalFieldJson.put(userField.getId(), fieldValue);
            }
        }
        return false;
    }

    /**
     * Checks the default fields and returns true on the first failure, after a toast and focus.
     * First name is always required. Every other check applies when its field is among the active
     * default fields, whether or not it is marked mandatory. Home location needs both a place and
     * a non-empty address box.
     */
    private boolean validateRequiredFields() {

        final String firstName = firstNameEdit.getText().toString();
        final String lastName = lastNameEdit.getText().toString();
        final String company = companyEdit.getText().toString();
        final String designation = designationEdit.getText().toString();
        final String status = statusEdit.getText().toString();
        final String about = aboutMeEdit.getText().toString();
        final String phone = phoneEdit.getText().toString();
        final JSONArray locations = new JSONArray();
        final boolean[] selectedLocations = regionsEdit.getSelected();

        // Ticked regions are gathered so that an empty selection fails when the locations field is
        // active.
        for (int i = 0; i < profileConfig.getLocations().size(); i++) {
            if (selectedLocations[i]) locations.put(profileConfig.getLocations().get(i).getId());
        }

        final String address = homeLocationAddress.getText().toString();

        ItemList2 profileFields = profileConfig.getActiveDefaultUserFields();

        if (StringUtils.isEmpty(firstName)) {
            Toasts.showSecondaryToast(getActivity(), translator.getString("profile.message.first_name_empty"));
            firstNameEdit.requestFocus();
            return true;
        }
        for(ProfileField profileField: profileFields) {
            if (profileField.isPhone() && StringUtils.isEmpty(phone)) {
                Toasts.showSecondaryToast(getActivity(), translator.getString("profile.message.phone_empty"));
                phoneEdit.requestFocus();
                return true;
            }
            if (profileField.isDesignation() && StringUtils.isEmpty(designation)) {
                Toasts.showSecondaryToast(getActivity(), translator.getString("profile.message.designation_empty"));
                designationEdit.requestFocus();
                return true;
            }
            if (profileField.isCompany() && StringUtils.isEmpty(company)) {
                Toasts.showSecondaryToast(getActivity(), translator.getString("profile.message.company_empty"));
                companyEdit.requestFocus();
                return true;
            }
            if (profileField.isLastName() && StringUtils.isEmpty(lastName)) {
                Toasts.showSecondaryToast(getActivity(), translator.getString("profile.message.last_name_empty"));
                lastNameEdit.requestFocus();
                return true;
            }
            if (profileField.isStatus() && StringUtils.isEmpty(status)) {
                Toasts.showSecondaryToast(getActivity(), translator.getString("profile.message.status_empty"));
                statusEdit.requestFocus();
                return true;
            }
            if (profileField.isAbout() && StringUtils.isEmpty(about)) {
                Toasts.showSecondaryToast(getActivity(), translator.getString("profile.message.about_empty"));
                aboutMeEdit.requestFocus();
                return true;
            }
            if (profileField.isLocationIds() && locations.length() == 0) {
                Toasts.showSecondaryToast(getActivity(), translator.getString("profile.message.locations_empty"));
                aboutMeEdit.requestFocus();
                return true;
            }
            if (profileField.isHomeLocation() && (selectedPlace == null || StringUtils.isEmpty(address))) {
                Toasts.showSecondaryToast(getActivity(), translator.getString("profile.message.home_location_empty"));
                aboutMeEdit.requestFocus();
                return true;
            }
        }

        return false;
    }

    /**
     * Applies the same reading and checks as collectAndValidate to one group's fields. The next
     * button uses it for the current page, and save runs it over every group.
     */
    private boolean validateGroup(JsonBuilder additionalFieldJson, ProfileField2 group) {

        EntryList userFields = group.getAdditionalUserFields();
            for(int el = 0; el <  userFields.size(); el++)
            {
                UserField userField = userFields.get(el);
                View fieldView = fieldViewsById.get(userField.getId());
                View valueCtrl = fieldView.findViewById(R.id.label_edit);
                String fieldValue;
                if (userField.isSelectField()) {
                    boolean[] selectedLocations = ((MultiSpinner) valueCtrl).getSelected();
                    fieldValue = "";
                    for (int i = 0; i < userField.getAdditionalOptions().size(); i++) {
                        if (selectedLocations[i]) {
                            if (StringUtils.isEmpty(fieldValue))
                                fieldValue = userField.getAdditionalOptions().get(i).getId();
                            else
                                fieldValue += "," + userField.getAdditionalOptions().get(i).getId();
                        }
                    }
                } else if (userField.isTextField()) {
                    Integer position = ((SingleSpinner) valueCtrl).getSelected();
                        if(position != null) {
                            fieldValue = userField.getAdditionalOptions().get(position).getId();
                        } else {
                            fieldValue = "";
                        }
                } else if(userField.isCheckboxField()) {
                    Integer progress = ((DiscreteSlider) valueCtrl).getPosition();
                    fieldValue = String.valueOf(userField.getConfigMin() + progress);
                } else if(userField.isDateField()) {
                    String dateStr = String.valueOf(((TextView) valueCtrl).getText());
                    fieldValue = !dateStr.equals("Select Date") ? DateUtils.formatIsoDate(DateUtils.parseSlashDate(dateStr)): "";
                } else if(userField.isNumberField()) {
                    String dateStr = String.valueOf(((TextView) valueCtrl).getText());
                    fieldValue = !dateStr.equals("Select Time") ? DateUtils.formatTime24(DateUtils.parseTime12(dateStr)): "";
                } else if(userField.isCountryField()) {
                    fieldValue = String.valueOf(((TextView) valueCtrl).getText());
                    if(fieldValue.equals("Tap to select file")) {
                        Uri selectedFile = selectedFileUris.get(userField.getId());
                        fieldValue = selectedFile != null ? selectedFile.getPath() : null;
                    } else if(selectedFileUris.get(userField.getId()) == null) {
                        fieldValue = user.getAdditionalField(userField.getId());
                    }
                } else if(userField.isTimeField()) {
                    fieldValue = String.valueOf(((TextView) valueCtrl).getText());
                    if(fieldValue.equals("Tap to select image")) {
                        Uri selectedFile = selectedFileUris.get(userField.getId());
                        fieldValue = selectedFile != null ? selectedFile.getPath() : null;
                    } else if(selectedFileUris.get(userField.getId()) == null) {
                        fieldValue = user.getAdditionalField(userField.getId());
                    }
                } else {
                    fieldValue = ((EditText) valueCtrl).getText().toString();
                }

                if(userField.isMandatory()) {
                    boolean areRequiredFieldsEmpty = !userField.hasDependencies() || fieldView.getVisibility() == View.VISIBLE;
                    if (areRequiredFieldsEmpty && StringUtils.isEmpty(fieldValue)) {
                        Toasts.showSecondaryToast(getActivity(), userField.getName() + " " + translator.getString("profile.message.empty"));
                        valueCtrl.requestFocus();
                        return true;
                    }
                }

                additionalFieldJson.put(userField.getId(), fieldValue);
            }
        return false;
    }

    private void requestFilePicker(int code, String filetype) {
        if(!com.karumi.dexter.Dexter.isRequestOngoing()) {
            com.karumi.dexter.Dexter.checkPermission(new com.karumi.dexter.listener.single.PermissionListener() {

                @Override
                public void onPermissionGranted(com.karumi.dexter.listener.PermissionGrantedResponse response) {

                    Intent intent = new Intent();
                    intent.setType(filetype);
                    intent.setAction(android.content.Intent.ACTION_OPEN_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    startActivityForResult(Intent.createChooser(intent, "Select File"), code);
                }

                @Override
                public void onPermissionDenied(com.karumi.dexter.listener.PermissionDeniedResponse response) {
                    if (response.isPermanentlyDenied()) {
                        Snackbar.make(getView(), translator.getString("global.message.storage_permission"), Snackbar.LENGTH_LONG)
                                .setAction("Settings", settingsClickListener).show();
                    }
                }

                @Override
                public void onPermissionRationaleShouldBeShown(com.karumi.dexter.listener.PermissionRequest permission, PermissionToken token) {
                    token.continuePermissionRequest();
                }

                View.OnClickListener settingsClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.parse("package:" + getActivity().getApplicationContext().getPackageName());
                        intent.setData(uri);
                        startActivity(intent);
                    }
                };
            },Manifest.permission.READ_EXTERNAL_STORAGE);

        }
    }

    /**
     * Uploads one pending file per call and calls itself again when that upload completes, so
     * files go one after another and the callback gets success once none is left. With files for
     * fields A and B, call 1 uploads A, call 2 uploads B, and call 3 finds both in uploadedFiles
     * and reports success. A path lookup error or transfer error reports failure and ends the
     * chain.
     */
    private void uploadImages(final JsonBuilder additionalFieldJson, final ResultCallback<Object> callback) {

        String bucketName = profileConfig.getAwsConfig().getBucketName();
        String cognitoPoolId = profileConfig.getAwsConfig().getIdentityPoolId();

        // The S3 client uses Cognito credentials from the config's identity pool, all in the
        // AP_SOUTHEAST_1 region.
        CognitoIdentityProvider cognitoIdentityProvider = new CognitoIdentityProvider(getActivity(), level, "YOUR_AWS_ACCOUNT_ID", cognitoPoolId, Regions.AP_SOUTHEAST_1);
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(getActivity(), cognitoIdentityProvider, Regions.AP_SOUTHEAST_1, AppConfig.INSTANCE.getAwsClientConfiguration(Regions.AP_SOUTHEAST_1));
        AmazonS3Client s3 = new AmazonS3Client(credentialsProvider, AppConfig.INSTANCE.getAwsClientConfiguration(Regions.AP_SOUTHEAST_1));
        s3.setRegion(Region.getRegion(Regions.AP_SOUTHEAST_1));
        final TransferUtility transferUtility = new TransferUtility(s3, getActivity());
        final User user = new UserApiClient(getActivity(), level).getCurrentUser();
        boolean finished = true;
        // uploads one file at a time; each completed upload starts the next pass
        for (final String fieldId : selectedFileUris.keySet()) {
            // Already-uploaded fields are skipped, so each pass after a completion moves on to the
            // next file.
            if (uploadedFiles.get(fieldId) != null && uploadedFiles.get(fieldId))
                continue;
            finished = false;
            Uri fileUri = selectedFileUris.get(fieldId);
            // Object key is users/documents/ then organisation id, user id, and the current
            // milliseconds joined to the display name; the time prefix keeps repeat uploads of one
            // name apart.
            final String key = "users/documents/" + level.getOrganisationId() + "/" + user.getId() + "/" +
                    String.valueOf(new Date().getTime()) + "_" +
                    AppFiles.getDisplayName(getActivity().getContentResolver(), fileUri);
            File file;
            try {
                String path = AppFiles.getPathFromUri(getActivity(), fileUri);
                file = new File(path);
            } catch (Exception e) {
                Crashlytics.logException(e);
                // A URI with no readable path ends the whole save with failure.
                callback.onResult(false, null);
                return;
            }

            transferUtility.upload(bucketName, key, file).setTransferListener(new TransferListener() {

                @Override
                public void onStateChanged(int id, TransferState state) {
                    // Only COMPLETED moves things on: it marks the field done, replaces its JSON
                    // value with an http URL built from bucket and key, then calls this method
                    // again for the next file.
                    if (TransferState.COMPLETED == state) {
                        uploadedFiles.put(fieldId, true);
                        additionalFieldJson.put(fieldId, "http://" + bucketName + "/" + key);
                        uploadImages(additionalFieldJson, callback);
                    }
                }

                @Override
                public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                }

                @Override
                public void onError(int id, Exception ex) {
                    // Failure is reported before the toast, and no further files are attempted.
                    callback.onResult(false, null);
                    Toasts.showToast(getActivity(), "Failed to upload file");
                }

            });
            // Stops after starting one upload; finished stays false, so success waits for a later
            // pass.
            break;
        }
        if(finished) {
            callback.onResult(true, null);
        }
    }

    /**
     * Builds the field views and then hides the progress indicator.
     */
    @Override
    protected void bindContent() {
        populateFields();
        hideProgress();
    }

    public void onRefresh() {

    }
}
