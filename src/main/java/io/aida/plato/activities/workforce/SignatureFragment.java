/*
 * Lets the user draw a signature and returns it to the calling activity as a PNG file path.
 * bindContent starts with Save disabled. A completed stroke on the pad enables it, and the Clear
 * button wipes the pad and disables it again. On Save the pad's bitmap is written to a new
 * UUID-named file in the user images directory. The absolute path goes back under "data" with
 * RESULT_OK and the activity finishes. An IOException during saving shows a toast and leaves the
 * screen open.
 */
package io.aida.plato.activities.workforce;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.github.gcacace.signaturepad.views.SignaturePad;

import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.activities.base.StringResolver;
import io.aida.plato.repository2.OrganisationService;
import io.aida.plato.util.AppFiles;
import io.aida.plato.util.Toasts;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

public class SignatureFragment extends StarterFragment {

    private String featureId;
    private StringResolver localizer;
    private View container;
    Button saveButton;
    SignaturePad signaturePad;
    Button clearButton;

    public SignatureFragment() {
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle args = this.getArguments();
        String item = args.getString("item");

        featureId = args.getString("feature_id");
        localizer = new StringResolver(this.getActivity(), level);
        OrganisationService organisationService = new OrganisationService(getActivity(), level);
        organisationService.current();
    }

    @Override
    public void setupViews() {
        this.container = this.getView().findViewById(R.id.container);

        signaturePad = this.getView().findViewById(R.id.signature_pad);
        saveButton = this.getView().findViewById(R.id.save);
        clearButton = this.getView().findViewById(R.id.clear);
    }

    @Override
    public void setupData() {
        this.clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing disables Save directly because this listener's onClear callback does
                // nothing.
                signaturePad.clear();
                disableSave();
            }
        });

        this.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    File imageDir = AppFiles.userImagesDir(getActivity(), level);
                    // The empty file is created first, then saveBitmap writes the signature into
                    // it.
                    File destFile = createImageFile(imageDir);

                    // The bitmap is taken from the pad as it is at the moment Save is tapped.
                    Bitmap bitmap = signaturePad.getSignatureBitmap();
                    AppFiles.saveBitmap(bitmap, destFile);
                    Bundle bundle = new Bundle();
                    // The caller reads the saved file's absolute path from the "data" extra of the
                    // result intent.
                    bundle.putString("data", destFile.getAbsolutePath());

                    Intent result = new Intent();
                    result.putExtras(bundle);

                    // The result is set before finish() so it is delivered to the calling
                    // activity.
                    getActivity().setResult(Activity.RESULT_OK, result);
                    getActivity().finish();
                } catch (IOException e) {
                    Toasts.showToast(getActivity(), localizer.getString("global.message.image_setting_failure"));
                }
            }
        });

        this.signaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onSigned() {
                // onSigned is the only path that enables Save, so Save stays off until something
                // has been drawn.
                enableSave();
            }

            @Override
            public void onStartSigning() {

            }

            @Override
            public void onClear() {

            }
        });

    }

    private File createImageFile(File storageDir) throws IOException {
        // A random UUID name keeps each signature in its own file, so an earlier one is not
        // overwritten.
        String imageFileName = UUID.randomUUID().toString() + ".png";
        File imageFile = new File(storageDir, imageFileName);
        // Parent folders are created on demand; a file that cannot be created raises IOException,
        // which the Save handler turns into a toast.
        imageFile.getParentFile().mkdirs();
        imageFile.createNewFile();

        return imageFile;
    }

    private void enableSave() {
        saveButton.setEnabled(true);
        saveButton.setAlpha(1.0f);
    }

    private void onSignatureCleared() {
        disableSave();
    }

    private void disableSave() {
        saveButton.setEnabled(false);
        saveButton.setAlpha(0.5f);
    }

    @Override
    public void refresh() {
        // The background uses the palette's fallback colour, and both buttons get the secondary
        // button style.
        getView().setBackgroundColor(this.palette.fallbackColor1());
        palette.applySecondaryButtons(Arrays.asList(clearButton, saveButton));
    }

    @Override
    protected void bindContent() {
        // Save starts disabled because the pad is blank when the screen opens.
        onSignatureCleared();
        hideProgress();
    }

    @Override
    public void onProgressHidden() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.signature;
    }
}
