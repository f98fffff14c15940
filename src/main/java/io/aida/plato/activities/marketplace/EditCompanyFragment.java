/*
 * Builds the company form, fills it from the "company" JSON when editing, and saves through
 * CompanyRepository. Picked logo and cover images are copied to cache files and held until save,
 * while gallery images and PDFs are uploaded at once against the existing company's id. Location
 * comes only from the last known GPS fix, read when the location view is tapped. When creating,
 * bindContent hides the categories, image and document buttons, so the paths that need a company
 * id are not reachable without one; opening the categories screen replaces this one.
 */
package io.aida.plato.activities.marketplace;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.model.Business;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.repository2.CompanyRepository;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.Toasts;
import io.aida.plato.util.json.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

// Creates a company of the user, or edits one ("company" argument): details, location (the device's fix), logo and cover
// image; of a company that exists also its categories, gallery images and PDF documents
public class EditCompanyFragment extends StarterFragment {

    /**
     * Request codes for the four content pickers; onActivityResult tells the results apart by
     * them, so each must stay distinct.
     */
    private static final int PICK_LOGO = 2001;
    private static final int PICK_COVER = 2002;
    private static final int PICK_IMAGE = 2003;
    private static final int PICK_DOCUMENT = 2004;

    /**
     * Null when creating; the code that reads its id or categories runs only behind a null check
     * or from buttons hidden while it is null.
     */
    private Business company;
    private EditText nameEdit, emailEdit, phoneEdit, webEdit, aboutEdit, addressEdit;
    private ImageView logoImage, coverImage;
    private Button saveButton, categoriesButton, imageButton, documentButton;
    private TextView locationView;
    /**
     * Cache copies of newly picked logo and cover images, null until the user picks one; they are
     * sent only by save().
     */
    private File logoFile, coverFile;
    /**
     * Boxed so they can be null when there is neither a stored position nor a fix yet.
     */
    private Double latitude, longitude;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A blank or missing argument means a new company; otherwise the coordinates start from
        // the stored ones, so saving without relocating resends them.
        String companyJson = getArguments().getString("company");
        if (StringUtils.isNotBlank(companyJson)) {
            company = new Business(JsonParser.parse(companyJson));
            latitude = company.getLatitude();
            longitude = company.getLongitude();
        }
    }

    @Override
    public void setupViews() {
        nameEdit = (EditText) getView().findViewById(R.id.name_edit);
        emailEdit = (EditText) getView().findViewById(R.id.email_edit);
        phoneEdit = (EditText) getView().findViewById(R.id.phone_edit);
        webEdit = (EditText) getView().findViewById(R.id.web_edit);
        aboutEdit = (EditText) getView().findViewById(R.id.description_edit);
        addressEdit = (EditText) getView().findViewById(R.id.address_edit);
        logoImage = (ImageView) getView().findViewById(R.id.logo_image);
        coverImage = (ImageView) getView().findViewById(R.id.cover_image);
        saveButton = (Button) getView().findViewById(R.id.save);
        locationView = (TextView) getView().findViewById(R.id.location);
        categoriesButton = (Button) getView().findViewById(R.id.select_categories);
        imageButton = (Button) getView().findViewById(R.id.add_image);
        documentButton = (Button) getView().findViewById(R.id.add_document);
    }

    @Override
    public void setupData() {
        logoImage.setOnClickListener(pickImage(PICK_LOGO, "image/*"));
        coverImage.setOnClickListener(pickImage(PICK_COVER, "image/*"));
        imageButton.setOnClickListener(pickImage(PICK_IMAGE, "image/*"));
        // Documents reuse the picker helper, restricted to the PDF MIME type.
        documentButton.setOnClickListener(pickImage(PICK_DOCUMENT, "application/pdf"));
        locationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locate();
            }
        });
        categoriesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the company JSON and its current categories to the category picker, then
                // finishes this screen, so unsaved edits in the form are dropped.
                Intent intent = new Intent(getActivity(), SelectCompanyCategoriesModalActivity.class);
                new IntentBuilder(intent).putParcelable("level", level).putString("categories", company.getCategories().toString())
                        .putString("company", company.toString()).apply();
                getActivity().startActivity(intent);
                getActivity().finish();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /**
     * Builds a listener that opens the system content picker for one MIME type, started from the
     * host activity with the given request code.
     */
    private View.OnClickListener pickImage(final int requestCode, final String type) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType(type);
                getActivity().startActivityForResult(intent, requestCode);
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results without a URI change nothing.
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        try {
            if (requestCode == PICK_LOGO) {
                // Logo and cover are only previewed from the local copy here; they are uploaded as
                // part of save().
                logoFile = copyToFile(data.getData(), "logo");
                logoImage.setImageURI(Uri.fromFile(logoFile));
            } else if (requestCode == PICK_COVER) {
                coverFile = copyToFile(data.getData(), "cover");
                coverImage.setImageURI(Uri.fromFile(coverFile));
            } else if (requestCode == PICK_IMAGE) {
                // Gallery images and documents upload immediately for the existing company and
                // report through added() instead of waiting for save.
                new CompanyRepository(getActivity(), level).addGalleryImage(company.getId(), copyToFile(data.getData(), "image"), added());
            } else if (requestCode == PICK_DOCUMENT) {
                new CompanyRepository(getActivity(), level).addDocument(company.getId(), copyToFile(data.getData(), "document"), added());
            }
        } catch (IOException e) {
            // Any copy failure, a document included, shows the image-setting failure message.
            Toasts.showToast(getActivity(), strings.getString("global.message.image_setting_failure"));
        }
    }

    /**
     * Streams the picked content into a new temp file in the cache directory, 8 KB at a time. The
     * name becomes the file prefix and only "document" gets a .pdf suffix, so "logo" gives "logo"
     * plus generated digits plus ".png".
     */
    private File copyToFile(Uri uri, String name) throws IOException {
        File file = File.createTempFile(name, name.equals("document") ? ".pdf" : ".png", getActivity().getCacheDir());
        InputStream in = getActivity().getContentResolver().openInputStream(uri);
        OutputStream out = new FileOutputStream(file);
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        in.close();
        out.close();
        return file;
    }

    /**
     * Callback for the immediate uploads: a success or error toast, skipped once the fragment is
     * detached.
     */
    private ResultCallback<Business> added() {
        return new ResultCallback<Business>() {
            @Override
            public void onResult(boolean success, Business result) {
                if (isAttached()) {
                    Toasts.showAltToast(getActivity(), strings.getString(success ? "post.message.success" : "post.message.error"));
                }
            }
        };
    }

    @SuppressLint("MissingPermission")
    private void locate() {
        // Reads the GPS provider's cached last fix without requesting a new one; when there is
        // none, the user is asked to enable GPS and nothing changes.
        Location location = ((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE)).getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            Toasts.showToast(getActivity(), strings.getString("global.message.enable_gps"));
            return;
        }
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        // Shown as "latitude, longitude", so 12.5 and 77.25 become "12.5, 77.25".
        locationView.setText(latitude + ", " + longitude);
    }

    private void save() {
        // The button stays disabled until the repository answers, so repeated taps cannot send
        // duplicate saves.
        saveButton.setEnabled(false);
        ResultCallback<Business> callback = new ResultCallback<Business>() {
            @Override
            public void onResult(boolean success, Business result) {
                if (!isAttached()) {
                    return;
                }
                saveButton.setEnabled(true);
                if (success) {
                    Toasts.showAltToast(getActivity(), strings.getString("post.message.success"));
                    // A successful save closes the host activity.
                    getActivity().finish();
                } else {
                    Toasts.showToast(getActivity(), strings.getString("post.message.error"));
                }
            }
        };
        CompanyRepository repository = new CompanyRepository(getActivity(), level);
        String name = nameEdit.getText().toString();
        String email = emailEdit.getText().toString();
        String phone = phoneEdit.getText().toString();
        String web = webEdit.getText().toString();
        String about = aboutEdit.getText().toString();
        String address = addressEdit.getText().toString();
        // Create or update is chosen by whether a company was passed in; an update resends the
        // stored categories unchanged, since they are edited on their own screen.
        if (company == null) {
            repository.createCompany(name, email, phone, web, about, latitude, longitude, address, logoFile, coverFile, callback);
        } else {
            repository.updateCompany(company.getId(), name, email, phone, web, about, company.getCategories(),
                    latitude, longitude, address, logoFile, coverFile, callback);
        }
    }

    @Override
    protected void bindContent() {
        if (company != null) {
            nameEdit.setText(company.getName());
            emailEdit.setText(company.getEmail());
            phoneEdit.setText(company.getPhone());
            webEdit.setText(company.getWeb());
            aboutEdit.setText(company.getAbout());
            addressEdit.setText(company.getAddress());
            if (StringUtils.isNotBlank(company.getLogoUrl())) {
                Picasso.get().load(company.getLogoUrl()).into(logoImage);
            }
            // Shows the stored coordinates even if the user never taps the location view.
            locationView.setText(latitude + ", " + longitude);
        } else {
            // Categories, gallery images and documents need an existing company id, so their
            // buttons are hidden while creating.
            categoriesButton.setVisibility(View.GONE);
            imageButton.setVisibility(View.GONE);
            documentButton.setVisibility(View.GONE);
        }
        // The form is filled synchronously from the argument, so progress can be hidden right
        // away.
        hideProgress();
    }

    @Override
    public void refresh() {
        palette.applyGradient(getView());
        palette.applyBorderedSurfaces(Arrays.<TextView>asList(nameEdit, emailEdit, phoneEdit, webEdit, aboutEdit, addressEdit));
        palette.applySecondaryButtons(Arrays.asList(saveButton, categoriesButton, imageButton, documentButton));
        nameEdit.setHint(strings.getString("global.labels.name"));
        emailEdit.setHint(strings.getString("global.labels.email"));
        phoneEdit.setHint(strings.getString("global.labels.phone"));
        addressEdit.setHint(strings.getString("global.labels.address"));
        saveButton.setText(strings.getString("job_notes.labels.save"));
        locationView.setHint(strings.getString("marketplace.company.labels.location"));
        categoriesButton.setText(strings.getString("marketplace.company.labels.categories"));
        imageButton.setText(strings.getString("marketplace.company.labels.images"));
        documentButton.setText(strings.getString("marketplace.company.labels.documents"));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.edit_company;
    }
}
