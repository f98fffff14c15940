/*
 * Lets the user take a photo for a challenge task, crop it to a square and submit its local file
 * path as a completed answer. Binding the content asks for the camera permission. Once it is
 * granted, an empty file is created and the camera writes into it. The camera result starts a
 * UCrop session that crops over the same file, and the crop result is shown in the image view.
 * Submit saves a TaskSubmission through the repository and finishes the hosting activity.
 * photoFile is the state these steps share, and it is kept across recreation in the saved instance
 * state.
 */
package io.aida.plato.activities.challenges.takephoto;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.yalantis.ucrop.UCrop;

import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.activities.base.StringResolver;
import io.aida.plato.components.aspectviews.AspectImageView;
import io.aida.plato.model.Challenge;
import io.aida.plato.model.ChallengeTask;
import io.aida.plato.model.TaskSubmission;
import io.aida.plato.repository2.ChallengeTaskAnswerRepository;
import io.aida.plato.util.AppFiles;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.Toasts;
import io.aida.plato.util.json.JsonBuilder;
import io.aida.plato.util.json.JsonParser;
import io.aida.plato.app.R;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.UUID;

import org.json.JSONObject;

public class ChallengeTaskTakePhotoFragment extends StarterFragment {

    @BindView(R.id.submit)
    Button submit;

    @BindView(com.facebook.R.id.image)
    AspectImageView image;

    protected StringResolver translator;
    private ChallengeTask challengeTask;
    private String featureId;
    private ChallengeTaskAnswerRepository repository;
    private Challenge challenge;
    private File photoFile;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the file path first, so a camera result that arrives after the fragment was
        // recreated still refers to the file the camera was told to write.
        if (savedInstanceState != null && savedInstanceState.getString("photo_file") != null) {
            photoFile = new File(savedInstanceState.getString("photo_file"));
        }

        // The arguments must carry feature_id and the challenge and challenge_task JSON text.
        Bundle args = getArguments();
        featureId = args.getString("feature_id");
        translator = new StringResolver(getActivity(), level);
        challengeTask  = new ChallengeTask(JsonParser.parse(args.getString("challenge_task")));
        challenge = new Challenge(JsonParser.parse(args.getString("challenge")));
        repository = new ChallengeTaskAnswerRepository(getActivity(), featureId, challenge.getId(), level);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.challenge_task_photo;
    }

    @Override
    public void setupViews() {
        ButterKnife.bind(this, getView());
    }


    @Override
    public void setupData() {

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a file there is nothing to submit, so a failure toast is shown and no
                // answer is saved.
                if (photoFile == null) {
                    Toasts.showToast(getActivity(), translator.getString("global.message.image_setting_failure"));
                    return;
                }
                String photoUrl = photoFile.getAbsolutePath();
                // The answer is marked complete and stores the local path; the timestamp is in
                // whole seconds, e.g. 1234567 ms becomes 1234.
                JSONObject jsonTaskAnswer = new JsonBuilder()
                        .put("challenge_task_id", challengeTask.getId())
                        .put("is_complete", true)
                        .put("photo_url", photoUrl)
                        .put("timestamp", new Date().getTime()/ 1000)
                        .build();
                TaskSubmission assessment = new TaskSubmission(jsonTaskAnswer);
                repository.save(assessment);

                getActivity().finish();
            }
        });

    }


    private void launchCamera() {
        try {
            // The file must exist before the camera starts because the camera writes straight into
            // it; if creating it fails, the user is told and the camera is not opened.
            photoFile = createImageFile(AppFiles.userImagesDir(getActivity(), level));
        } catch (IOException e) {
            Toasts.showToast(getActivity(), translator.getString("global.message.image_setting_failure"));
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        IntentBuilder builder = new IntentBuilder(intent);

        // Passed as EXTRA_OUTPUT so the full-size image goes into photoFile rather than coming
        // back in the result intent.
        Uri fileUri = Uri.fromFile(photoFile);
        builder.putParcelable(MediaStore.EXTRA_OUTPUT, fileUri);
        builder.apply();
        // Request code 1000 is matched in onActivityResult to tell the camera result apart from
        // the crop result.
        startActivityForResult(intent, 1000);
    }

    private File createImageFile(File outputDir) throws IOException {
        // A random UUID name gives each capture its own file; parent folders are made first so
        // createNewFile can succeed, and an IOException goes up to launchCamera.
        File photoFile = new File(outputDir, UUID.randomUUID().toString() + ".png");
        photoFile.getParentFile().mkdirs();
        photoFile.createNewFile();
        return photoFile;
    }

    @Override
    public void onProgressHidden() {

    }

    @Override
    public void refresh() {
        // Styles the submit button, then uses the first cover image as the background when the
        // challenge has one and a gradient otherwise.
        palette.applySecondaryButtons(Arrays.asList(new Button[]{submit}));

        if (challenge.hasCover()) {
            palette.loadBackgroundImage(getView(), (String) challenge.getCover().getImages().get(0));
        } else {
            palette.applyGradient(getView());
        }


        this.submit.setText(translator.getString("image_task.labels.submit"));

    }


    private void requestCameraPermission() {
        // No new request is made while another Dexter request is still open.
        if (!Dexter.isRequestOngoing()) {
            Dexter.checkPermission(new PermissionListener() {
                @Override
                public void onPermissionGranted(PermissionGrantedResponse response) {
                    launchCamera();
                }

                @Override
                public void onPermissionDenied(PermissionDeniedResponse denied) {
                    // A plain denial does nothing; only a permanent denial shows a snackbar whose
                    // action opens this app's details page in system settings, where the
                    // permission can be granted.
                    if (denied.isPermanentlyDenied()) {
                        View.OnClickListener settingsClickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.parse("package:" + getActivity().getApplicationContext().getPackageName());
                                intent.setData(uri);
                                startActivity(intent);
                            }
                        };

                        Snackbar.make(getView(), translator.getString("challenge_task.message.allow_camera"), Snackbar.LENGTH_LONG)
                                .setAction("Settings", settingsClickListener)
                                .show();
                    }
                }

                @Override
                public void onPermissionRationaleShouldBeShown(PermissionRequest permissionRequest, PermissionToken token) {
                    // The request continues without showing any rationale to the user.
                    token.continuePermissionRequest();
                }
            }, Manifest.permission.CAMERA);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results that arrive while the fragment is detached are ignored.
        if (isAttached()) {
            if (requestCode == 1000) { // camera
                if (resultCode == Activity.RESULT_OK) {
                    String sourcePath = photoFile.getAbsolutePath();
                    UCrop.Options options = new UCrop.Options();
                    options.setToolbarColor(palette.primaryColor());
                    options.setActiveWidgetColor(palette.primaryDarkColor());
                    options.setStatusBarColor(palette.secondaryColor());
                    options.setToolbarWidgetColor(palette.textOnPrimaryColor());
                    // Source and destination are the same file, so the crop overwrites the
                    // captured photo and the path saved on submit points at the square image.
                    // Started from the activity, the crop reports its result to the activity,
                    // which forwards it here.
                    UCrop.of(Uri.fromFile(new File(sourcePath)), Uri.fromFile(new File(sourcePath)))
                            .withAspectRatio(1, 1)
                            .withOptions(options)
                            .start(getActivity());
                } else {
                    // A cancelled or failed capture deletes the empty file and closes the screen
                    // with a failure toast.
                    if (photoFile != null) {
                        photoFile.delete();
                        getActivity().finish();
                        Toasts.showToast(getActivity(), translator.getString("global.message.image_setting_failure"));
                    }
                }

            } else if (requestCode == 69) { // crop
                // 69 is the request code UCrop uses when started with an activity; on success the
                // cropped file is shown from the URI that UCrop returns.
                if (resultCode == Activity.RESULT_OK) {
                    Uri resultUri = UCrop.getOutput(data);
                    image.setImageURI(resultUri);

                } else {
                    Toasts.showToast(getActivity(), translator.getString("global.message.image_setting_failure"));
                }
            }
        }
    }



    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a non-null file is saved; onCreate reads the same "photo_file" key back.
        if (photoFile != null) {
            outState.putString("photo_file", photoFile.getAbsolutePath());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();


    }

    @Override
    protected void bindContent() {
        // The camera permission is requested each time content is bound, and the progress
        // indicator is hidden right away because nothing is fetched.
        requestCameraPermission();
        hideProgress();
    }
}
