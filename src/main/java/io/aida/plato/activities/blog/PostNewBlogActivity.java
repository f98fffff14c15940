/*
 * Form for writing a new blog post, with an optional cropped image. The camera button, behind a
 * login check, opens a sheet offering the gallery or the camera. Each choice asks for its
 * permission through Dexter, then starts an activity whose result onActivityResult sends to UCrop
 * at a 16:9 ratio, and the cropped image is previewed. imageFile is the shared state: it is
 * created before the camera or crop writes to it, kept across recreation through the saved state,
 * deleted after a failed capture or an empty crop, and submitted with the action. Posting needs a
 * non-blank title, and an overlay covers the form while the post is sent.
 */
package io.aida.plato.activities.blog;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.commons.MenuSheetView;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.yalantis.ucrop.UCrop;

import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.model.Post;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.repository2.BlogRepository2;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.util.Action;
import io.aida.plato.util.AppFiles;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.LoginGuard;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.Toasts;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

public class PostNewBlogActivity extends ModalActivity {

    private ImageView cropImageView;
    private ImageView cameraButton;
    private EditText titleInput;
    private EditText contentInput;
    private String featureId;
    private BlogRepository2 presenter;
    /**
     * Target of the camera or the crop; null means no image will be posted.
     */
    private File imageFile;
    private boolean selectionPending = false;
    private View overlay;

    private BottomSheetLayout bottomSheet2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getIntent().getExtras();
        featureId = args.getString("feature_id");
        presenter = new BlogRepository2(this, featureId, level);
        // Restores the path so that a camera or crop result arriving after the activity was
        // recreated still finds its file.
        if (savedInstanceState != null && savedInstanceState.getString("image_file") != null) {
            imageFile = new File(savedInstanceState.getString("image_file"));
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (imageFile != null) {
            outState.putString("image_file", imageFile.getAbsolutePath());
        }
    }

    @Override
    public void setupViews() {
        this.cropImageView = (ImageView) findViewById(R.id.cropImageView);
        this.titleInput = (EditText) findViewById(R.id.blog_title);
        this.contentInput = (EditText) findViewById(R.id.blog_content);
        this.cameraButton = (ImageView) findViewById(R.id.camera);
        this.bottomSheet2 = (BottomSheetLayout) findViewById(R.id.bottomsheet);
        this.overlay = findViewById(R.id.overlay);
    }


    @Override
    public void setupData() {
        // The preview stays hidden until a crop succeeds.
        this.cropImageView.setVisibility(View.GONE);
        this.cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picking an image requires a logged-in user.
                LoginGuard.runOrPromptLogin(PostNewBlogActivity.this,level, new Action() {
                    @Override
                    public void execute() {
                        showImageSourcePicker();
                    }
                });
            }
        });
    }

    @Override
    protected String getHeaderTitle() {
        return strings.getString("new_blog.action");
    }

    @Override
    protected void onActionClick() {
        // Sends whatever imageFile holds now, which is null if no image was chosen or a capture
        // failed.
        submitPost(imageFile);
    }

    private void submitPost(File imageFile) {
        // The overlay goes up first and comes down either on a validation failure or in the
        // callback.
        overlay.setVisibility(View.VISIBLE);
        // Only the title is checked; the content may be empty.
        if (StringUtils.isBlank(titleInput.getText().toString())) {
            overlay.setVisibility(View.GONE);
            Toasts.showSecondaryToast(this,strings.getString("new_blog.message.validation"));
            // Re-enables the action so the user can fix the title and submit again.
            enableAction();
        } else {
            presenter.postBlog(titleInput.getText().toString(),contentInput.getText().toString(), imageFile, new ResultCallback<Post>() {
                @Override
                public void onResult(boolean success, Post post) {
                    overlay.setVisibility(View.GONE);
                    if (success) {
                        // On success the form closes and a success toast is shown.
                        close();
                        Toasts.showAltToast(PostNewBlogActivity.this,strings.getString("new_blog.message.success"));
                    } else {
                        Toasts.showToast(PostNewBlogActivity.this,strings.getString("new_blog.message.error"));
                        // On failure the action is re-enabled so the user can retry.
                        enableAction();
                    }
                }
            });
        }
    }

    private void showImageSourcePicker() {

        MenuSheetView menuSheetView =
                new MenuSheetView(this, MenuSheetView.MenuType.LIST, strings.getString("timeline.labels.upload_photo"), new MenuSheetView.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // The sheet is dismissed before any permission request starts.
                        if (bottomSheet2.isSheetShowing()) {
                            bottomSheet2.dismissSheet();
                        }

                        if (item.getItemId() == R.id.from_gallery) {

                            // Taps made while another Dexter request is in progress are ignored.
                            if (!Dexter.isRequestOngoing()) {
                                Dexter.checkPermission(new PermissionListener() {
                                    @Override
                                    public void onPermissionGranted(PermissionGrantedResponse response) {
                                        // Intent to Launch the Gallery
                                        Intent intent = new Intent();
                                        intent.setType("image/*");
                                        intent.setAction(Intent.ACTION_GET_CONTENT);
                                        // Request code 1001 routes the picked image to the gallery
                                        // branch of onActivityResult.
                                        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1001);
                                    }

                                    @Override
                                    public void onPermissionDenied(PermissionDeniedResponse response) {
                                        // Only a permanent denial shows a message, with a Settings
                                        // action; an ordinary denial does nothing.
                                        if (response.isPermanentlyDenied()) {
                                            Snackbar.make(bottomSheet2, strings.getString("global.message.storage_permission"),Snackbar.LENGTH_LONG).setAction("Settings", openSettingsListener).show();
                                        }
                                    }
                                    // Declared after its use but initialised when the listener
                                    // object is built, so it is set before any callback runs.
                                    View.OnClickListener openSettingsListener = new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            // The package: URI opens this app's own details page
                                            // in system settings.
                                            Uri uri = Uri.parse("package:" + getApplicationContext().getPackageName());
                                            intent.setData(uri);
                                            startActivity(intent);
                                        }
                                    };

                                    @Override
                                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                                        // Continues the request without showing a rationale first.
                                        token.continuePermissionRequest();
                                    }
                                }, Manifest.permission.READ_EXTERNAL_STORAGE);
                            }
                        } else if (item.getItemId() == R.id.take_photo) {
                            if (!Dexter.isRequestOngoing()) {
                                Dexter.checkPermission(new PermissionListener() {
                                    @Override
                                    public void onPermissionGranted(PermissionGrantedResponse response) {
                                        launchCamera();
                                    }

                                    @Override
                                    public void onPermissionDenied(PermissionDeniedResponse response) {
                                        if (response.isPermanentlyDenied()) {
                                            Snackbar.make(bottomSheet2, strings.getString("global.message.camera_permission"),Snackbar.LENGTH_LONG)
                                                    .setAction("Settings", openSettingsListener)
                                                    .show();
                                        }
                                    }

                                    View.OnClickListener openSettingsListener = new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            Uri uri = Uri.parse("package:" + getApplicationContext().getPackageName());
                                            intent.setData(uri);
                                            startActivity(intent);
                                        }
                                    };

                                    @Override
                                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                                        token.continuePermissionRequest();
                                    }
                                }, Manifest.permission.CAMERA);
                            }
                        }
                        // Returns true for every item, so the click is always consumed.
                        return true;
                    }
                });
        // The menu's titles are replaced with localised strings before the sheet is shown.
        menuSheetView.inflateMenu(R.menu.pick_image);
        Menu menu = menuSheetView.getMenu();
        MenuItem fromGallery = menu.findItem(R.id.from_gallery);
        MenuItem takePhoto = menu.findItem(R.id.take_photo);
        fromGallery.setTitle(strings.getString("timeline.labels.from_gallery"));
        takePhoto.setTitle(strings.getString("timeline.labels.take_photo"));
        bottomSheet2.showWithSheetView(menuSheetView);
    }

    private void launchCamera() {

        try {
            // The file must exist before the camera starts, because the camera writes into it
            // through EXTRA_OUTPUT. If it cannot be made, a toast is shown and the camera is not
            // opened.
            imageFile = createImageFile();
        } catch (IOException ex) {
            Toasts.showToast(PostNewBlogActivity.this,strings.getString("global.message.image_setting_failure"));
            return;
        }

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        new IntentBuilder(cameraIntent)
                .putParcelable(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile))
                .apply();
        // Request code 1000 routes the capture to the camera branch of onActivityResult.
        startActivityForResult(cameraIntent, 1000);


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The crop options are themed for every result but only used where a crop is started.
        UCrop.Options options = new UCrop.Options();

        options.setToolbarColor(this.palette.primaryColor());
        options.setActiveWidgetColor(this.palette.secondaryColor());

        options.setStatusBarColor(this.palette.primaryDarkColor());
        options.setToolbarWidgetColor(this.palette.textOnPrimaryColor());

        if (requestCode == 1000) {
            if (resultCode == RESULT_OK) {
                // Source and destination are the same path, so the crop overwrites the captured
                // photo in place.
                File originalImage = new File(imageFile.getAbsolutePath());
                File copyImage = new File(imageFile.getAbsolutePath());
                UCrop.of(Uri.fromFile(originalImage), Uri.fromFile(copyImage)).withAspectRatio(16, 9).withOptions(options).start(this);
            } else {
                //load failed
                if (imageFile != null) {
                    // A cancelled or failed capture deletes the file made for it and clears
                    // imageFile.
                    imageFile.delete();
                    imageFile = null;
                }
            }
        } else if (requestCode == 1001) {

            if (resultCode == RESULT_OK && data != null) {
                try {
                    // A fresh empty file becomes the crop destination; the gallery image itself is
                    // never changed.
                    imageFile = createImageFile();
                    UCrop.of(data.getData(), Uri.fromFile(imageFile)).withAspectRatio(16, 9).withOptions(options).start(this);
                } catch (IOException ex) {
                    Toasts.showToast(PostNewBlogActivity.this,strings.getString("global.message.image_setting_failure"));

                }
            } else {
                // Cancelling the gallery also shows the failure toast.
                Toasts.showToast(PostNewBlogActivity.this, strings.getString("global.message.image_setting_failure"));
            }
        } else if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            final Uri resultUri = UCrop.getOutput(data);
            // The crop output is shown as the preview.
            cropImageView.setImageURI(resultUri);
            cropImageView.setVisibility(View.VISIBLE);
        } else if (resultCode == UCrop.RESULT_ERROR) {
            Toasts.showToast(this, strings.getString("global.message.image_setting_failure"));
        }
        // After an unsuccessful crop, the file is deleted only if it is still empty. For example,
        // if the user picks from the gallery and then cancels the crop, the empty destination file
        // is removed and the preview hidden. If the user takes a photo and then cancels the crop,
        // the file still holds the photo, so it is kept.
        if (requestCode == UCrop.REQUEST_CROP && resultCode != RESULT_OK && imageFile != null && imageFile.length() == 0) {
            imageFile.delete();
            imageFile = null;
            cropImageView.setVisibility(View.GONE);
        }
    }



    private File createImageFile() throws IOException {
        File tempDir = AppFiles.tempDir(this, level);
        // A random UUID name keeps each new image from overwriting an earlier one.
        File image = new File(tempDir, UUID.randomUUID().toString() + ".png");
        image.getParentFile().mkdirs();
        // Creates the file empty, which is why a length of zero means the crop wrote nothing.
        image.createNewFile();
        return image;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.blogs_new_blog;
    }

    @Override
    public void refresh() {
    }
}
