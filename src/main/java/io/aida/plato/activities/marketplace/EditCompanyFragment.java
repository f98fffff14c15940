package io.aida.plato.activities.marketplace;

import android.app.Activity;
import android.content.Intent;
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
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.Toasts;
import io.aida.plato.util.json.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

// Creates a company of the user, or edits one ("company" argument): details, logo and cover image
public class EditCompanyFragment extends StarterFragment {

    private static final int PICK_LOGO = 2001;
    private static final int PICK_COVER = 2002;

    private Business company;
    private EditText nameEdit, emailEdit, phoneEdit, webEdit, aboutEdit, addressEdit;
    private ImageView logoImage, coverImage;
    private Button saveButton;
    private File logoFile, coverFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String companyJson = getArguments().getString("company");
        if (StringUtils.isNotBlank(companyJson)) {
            company = new Business(JsonParser.parse(companyJson));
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
    }

    @Override
    public void setupData() {
        logoImage.setOnClickListener(pickImage(PICK_LOGO));
        coverImage.setOnClickListener(pickImage(PICK_COVER));
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private View.OnClickListener pickImage(final int requestCode) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                getActivity().startActivityForResult(intent, requestCode);
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        try {
            if (requestCode == PICK_LOGO) {
                logoFile = copyToFile(data.getData(), "logo");
                logoImage.setImageURI(Uri.fromFile(logoFile));
            } else if (requestCode == PICK_COVER) {
                coverFile = copyToFile(data.getData(), "cover");
                coverImage.setImageURI(Uri.fromFile(coverFile));
            }
        } catch (IOException e) {
            Toasts.showToast(getActivity(), strings.getString("global.message.image_setting_failure"));
        }
    }

    private File copyToFile(Uri uri, String name) throws IOException {
        File file = File.createTempFile(name, ".png", getActivity().getCacheDir());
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

    private void save() {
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
        if (company == null) {
            repository.createCompany(name, email, phone, web, about, null, null, address, logoFile, coverFile, callback);
        } else {
            repository.updateCompany(company.getId(), name, email, phone, web, about, company.getCategories(),
                    company.getLatitude(), company.getLongitude(), address, logoFile, coverFile, callback);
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
        }
        hideProgress();
    }

    @Override
    public void refresh() {
        palette.applyGradient(getView());
        palette.applyBorderedSurfaces(Arrays.<TextView>asList(nameEdit, emailEdit, phoneEdit, webEdit, aboutEdit, addressEdit));
        palette.applySecondaryButtons(Arrays.asList(saveButton));
        nameEdit.setHint(strings.getString("global.labels.name"));
        emailEdit.setHint(strings.getString("global.labels.email"));
        phoneEdit.setHint(strings.getString("global.labels.phone"));
        addressEdit.setHint(strings.getString("global.labels.address"));
        saveButton.setText(strings.getString("job_notes.labels.save"));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.edit_company;
    }
}
