/*
 * Lets a signed-in user compose a new post (text only, a square-cropped image, or an uploaded
 * video) for the feature and category passed in the launching intent. onCreate reads the mode
 * flags and paths, and setupData shows the matching containers, starts video playback and launches
 * the crop screen. The post button routes to one of three submit paths, each of which calls
 * PostsService.createPost and closes with RESULT_OK on success. The camera button opens a bottom
 * sheet that, after a runtime permission check, returns a photo through onActivityResult. That
 * photo is then cropped in place and switches the screen into image mode.
 */
package io.aida.plato.activities.posts;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.commons.MenuSheetView;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.karumi.dexter.Dexter;
import com.yalantis.ucrop.UCrop;

import io.aida.plato.AppConfig;
import io.aida.plato.AppPreferences;
import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.activities.timeline.PostSettings;
import io.aida.plato.components.aws.CognitoIdentityProvider;
import io.aida.plato.model.Feature;
import io.aida.plato.model.Post;
import io.aida.plato.model.User;
import io.aida.plato.repository2.PostsService;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.repository2.UserApiClient;
import io.aida.plato.util.Action;
import io.aida.plato.util.AppFiles;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.LoginGuard;
import io.aida.plato.util.Toasts;
import io.aida.plato.util.image.BitmapHelper;
import io.aida.plato.app.R;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * Modal screen for composing a post; the mode is fixed by the intent flags but can move into image
 * mode once the user picks or takes a photo.
 */
public class NewPostActivity extends ModalActivity {

    private String categoryId;
    private String featureId;

    private PlayerView videoPlayer;
    private SimpleExoPlayer player;
    private View videoContainer;
    private View imageContainer;

    private ImageView cropImageView;
    private View container;
    private View overlay;
    private TextView messageView;
    private PostsService postService;
    /**
     * Absolute path of the image to post, supplied by the intent or set after a camera or gallery
     * pick; the crop step writes its result back over this same file.
     */
    private String path;
    private String videoPath;

    private ImageView cameraButton;
    private BottomSheetLayout bottomSheet3;
    /**
     * File waiting for a camera or gallery result; it is saved across recreation in
     * onSaveInstanceState, restored in onCreate, and set back to null once the result is handled.
     */
    private File photoFile;
    /**
     * True when posting an image; it starts from the "post_Image" extra and is switched on after a
     * photo is picked, which also makes the post button use submitPostWithImage.
     */
    private boolean postImage;
    private boolean postVideo;
    private boolean showTitle;
    /**
     * Camera icon tinted once here and reused by every refresh call, so the tinting is not
     * repeated on each refresh.
     */
    private Bitmap cameraBitmap;
    private Bitmap facebookBitmap;
    private TextView titleView2;

    private Feature feature;
    private PostSettings timeline;
    private Button postButton;
    private MaterialProgressBar progressBar;
    /**
     * Upload handle and listener for the video transfer, kept as fields so they live for as long
     * as the activity.
     */
    private TransferObserver transferObserver;
    private TransferListener transferListener;
    private TransferUtility transferUtility;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle params = getIntent().getExtras();
        // Feature and category ids are passed straight to PostsService and createPost; the
        // feature's config decides through PostSettings whether free posting is allowed.
        featureId  = params.getString("feature_id");
        categoryId = params.getString("category_id");
        postImage = params.getBoolean("post_Image", false);
        postVideo = params.getBoolean("post_video", false);
        showTitle = params.getBoolean("show_title", false);
        path = params.getString("path");
        videoPath = params.getString("video_path");
        feature = appConfig.getFeatureById(featureId);
        timeline = new PostSettings(feature.getConfig());
        postService = new PostsService(this, featureId, level);
        // Restores the pending camera file so that a capture finishing after the activity was
        // recreated still finds where the photo was written.
        if (savedInstanceState != null && savedInstanceState.getString("photo_file") != null) {
            photoFile = new File(savedInstanceState.getString("photo_file"));
        }

        hideActionButton();

        cameraBitmap = ImageUtils.tintedBitmap(NewPostActivity.this, R.drawable.camera, palette.textOnCardColor());
        facebookBitmap = ImageUtils.tintedBitmap(NewPostActivity.this, R.drawable.facebook_selected, palette.secondaryColor());
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.new_post;
    }

    @Override
    public void setupViews() {
        cropImageView = (ImageView) findViewById(R.id.cropImageView);
        cameraButton = (ImageView) findViewById(R.id.camera);
        messageView = (TextView) findViewById(com.facebook.R.id.message);
        titleView2 = (TextView) findViewById(R.id.title_text);
        overlay = findViewById(R.id.overlay);
        container = findViewById(R.id.container);
        imageContainer = findViewById(R.id.image_container);
        videoContainer = (View) findViewById(R.id.video_container);
        videoPlayer = (PlayerView) findViewById(R.id.video_player);
        bottomSheet3 = (BottomSheetLayout) findViewById(R.id.bottomsheet);
        postButton = (Button) findViewById(R.id.post);
        progressBar = (MaterialProgressBar) findViewById(R.id.video_progress);
    }

    @Override
    protected String getHeaderTitle() {
        return strings.getString("post.labels.new");
    }

    @Override
    public void refresh() {
        palette.applyTexts(Arrays.asList(messageView, titleView2));
        palette.applySecondaryButtons(Arrays.asList(postButton));
        palette.applyGradient(container);
        imageContainer.setBackgroundColor(ImageUtils.withAlpha(palette.textOnBgColor(), 0.3f));

        cameraButton.setImageBitmap(cameraBitmap);
        titleView2.setHint(strings.getString("post.title.hint"));
        messageView.setHint(strings.getString("post.message.hint"));
        postButton.setText(strings.getString("post.labels.post"));
        postButton.setEnabled(true);

        messageView.setBackgroundColor(ImageUtils.withAlpha(palette.textOnBgColor(), 0.05f));

        // ColorStateList uses the first state set that matches, but all four entries map to the
        // secondary color, so the progress tint stays the same in every state.
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_enabled}, // enabled
                new int[] {-android.R.attr.state_enabled}, // disabled
                new int[] {-android.R.attr.state_checked}, // unchecked
                new int[] { android.R.attr.state_pressed}  // pressed
        };

        int[] colors = new int[] {
                palette.secondaryColor(),
                palette.secondaryColor(),
                palette.secondaryColor(),
                palette.secondaryColor()
        };

        ColorStateList myList = new ColorStateList(states, colors);
        progressBar.setProgressTintList(myList);

    }

    @Override
    public void setupData() {
        // Starts with both media containers hidden, then shows only those the current mode needs;
        // the order of the checks below matters because video mode hides the image container again
        // after the posting check has shown it.
        cropImageView.setVisibility(View.INVISIBLE);

        imageContainer.setVisibility(View.GONE);
        videoContainer.setVisibility(View.GONE);

        if (showTitle) {
            titleView2.setVisibility(View.VISIBLE);
        } else {
            titleView2.setVisibility(View.GONE);
        }

        // The photo picker area appears only when the feature allows posting and no image is
        // attached yet; in image mode startCrop shows it instead, with the picker button hidden.
        if (timeline.allowsPosting() && ! postImage) {
            imageContainer.setVisibility(View.VISIBLE);
        }

        if (postVideo) {
            videoContainer.setVisibility(View.VISIBLE);
            imageContainer.setVisibility(View.GONE);

            BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

            ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();

            TrackSelector trackSelector = new DefaultTrackSelector(new AdaptiveTrackSelection.Factory(bandwidthMeter));

            // Releases any earlier player before building a new one, because setupData can run
            // again and an unreleased instance would keep its decoder and resources.
            if (player != null) {
                player.release();
            }
            player = ExoPlayerFactory.newSimpleInstance(this, trackSelector);

            MediaSource mediaSource = new ExtractorMediaSource(Uri.fromFile(new File(videoPath)),
                    new DefaultDataSourceFactory(this, "ua"), extractorsFactory, null, null);

            videoPlayer.setPlayer(player);
            player.prepare(mediaSource);
            // Playback starts as soon as the local video file is prepared, so the user sees a
            // preview before uploading.
            player.setPlayWhenReady(true);

        }

        // In image mode this launches the crop screen right away; in other modes startCrop does
        // nothing.
        startCrop();

        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picking a photo is gated by LoginGuard, which runs the action or asks the user
                // to log in first.
                LoginGuard.runOrPromptLogin(NewPostActivity.this, level, new Action() {
                    @Override
                    public void execute() {
                        showPickImageSheet();
                    }
                });
            }
        });

        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = titleView2.getText().toString().trim();
                String message = messageView.getText().toString().trim();

                // Picks the submit path by mode, checking image first, then video, then text only,
                // so a screen that gains an image after a pick always posts as an image.
                if (postImage) {
                    submitPostWithImage(title, message);
                } else if (postVideo) {
                    uploadVideo(title, message);
                } else {
                    submitPost(title, message);
                }
            }
        });

    }

    /**
     * Uploads the local video to S3 and creates the post only after the transfer reports
     * COMPLETED. It uses a thumbnail taken from the video and the object's https URL. The button
     * stays disabled and the progress bar visible until a failure turns them back.
     */
    private void uploadVideo(final String title, final String message) {
        postButton.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);

        final String bucketName = appConfig.getAwsConfig().getBucketName();
        final String poolId = appConfig.getAwsConfig().getIdentityPoolId();
        final Regions mRegion = Regions.AP_SOUTHEAST_1;

        // Builds Cognito credentials and an S3 client for the bucket and identity pool named in
        // the app's AWS config, using one fixed region for both.
        CognitoIdentityProvider cognitoIdentity = new CognitoIdentityProvider(this, level, "YOUR_AWS_ACCOUNT_ID",
                poolId, mRegion);

        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(this, cognitoIdentity, mRegion, AppConfig.INSTANCE.getAwsClientConfiguration(mRegion));
        AmazonS3Client s3Client = new AmazonS3Client(credentialsProvider, AppConfig.INSTANCE.getAwsClientConfiguration(mRegion));
        s3Client.setRegion(Region.getRegion(mRegion));

        transferUtility = new TransferUtility(s3Client, this);

        UserApiClient userApiClient = new UserApiClient(this, level);
        User me = userApiClient.getCurrentUser();

        File videoFile = new File(videoPath);

        // The object key groups uploads by app and user: for a file "clip.mp4", app id "a1" and
        // user id "u7", "posts/videos/clip.mp4" becomes "posts/videos/a1/u7_clip.mp4".
        final String objectPath = ("posts/videos/" + videoFile.getName()).replace(videoFile.getName(), appConfig.getId() + "/" + me.getId() + "_" + videoFile.getName());

        // The upload starts here; the listener that reacts to progress and completion is attached
        // at the end of this method.
        transferObserver = transferUtility.upload(bucketName, objectPath, videoFile);

        transferListener = new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {
                // Only the COMPLETED state is acted on; other state changes pass through without
                // effect.
                if (TransferState.COMPLETED == state) {
                    File thumbnailFile;
                    try {
                        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                        mmr.setDataSource(videoPath);
                        // MediaMetadataRetriever takes the time in microseconds, so this grabs a
                        // frame about 2 ms into the video for the thumbnail.
                        Bitmap image = mmr.getFrameAtTime(2000);

                        thumbnailFile = AppFiles.createTempImageFile(NewPostActivity.this, level);

                        AppFiles.saveBitmap(image, thumbnailFile);
                    } catch (Exception e) {
                        Toasts.showToast(NewPostActivity.this, strings.getString("post.message.error"));
                        postButton.setEnabled(true);
                        progressBar.setVisibility(View.GONE);
                        return;
                    }

                    overlay.setVisibility(View.VISIBLE);

                    // The post stores the thumbnail file and a URL built from the bucket name and
                    // object key, so the video itself is referenced rather than sent through
                    // PostsService.
                    postService.createPost(title, message, thumbnailFile, "https://" + bucketName + "/" + objectPath, categoryId, false, null, new ResultCallback<Post>() {
                        @Override
                        public void onResult(boolean success, Post post) {
                            if (success) {
                                Toasts.showAltToast(NewPostActivity.this, strings.getString("post.message.success"));
                                setResult(Activity.RESULT_OK);
                                close();
                            } else {
                                overlay.setVisibility(View.GONE);
                                Toasts.showToast(NewPostActivity.this, strings.getString("post.message.error"));
                                postButton.setEnabled(true);
                                progressBar.setVisibility(View.GONE);
                            }
                        }
                    });
                }

            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                // Converts transferred bytes to a whole percentage, for example 512 of 2048 bytes
                // gives 25; with bytesTotal 0 the float division yields NaN or infinity before the
                // int cast.
                float percentage = (float) bytesCurrent / (float) bytesTotal * 100;
                progressBar.setProgress((int) percentage);
            }

            @Override
            public void onError(int id, Exception ex) {
                Toasts.showToast(NewPostActivity.this, "Failed to upload video");
                postButton.setEnabled(true);
            }
        };
        transferObserver.setTransferListener(transferListener);
    }

    /**
     * Creates a text-only post after checking that the user has an attendee identity and that the
     * required fields are filled in.
     */
    private void submitPost(String title, String message) {
        overlay.setVisibility(View.VISIBLE);

        if (AppPreferences.hasAttendeeIdentity(this, level)) {
            // && binds tighter than ||, so an empty message always fails validation, while an
            // empty title fails it only when the title field is shown.
            if (showTitle && title.isEmpty() || message.isEmpty()) {
                overlay.setVisibility(View.GONE);

                Toasts.showSecondaryToast(NewPostActivity.this, strings.getString("post.message.validation"));
                enableAction();
            } else {
                postButton.setEnabled(false);
                // Null image and null media URL make this a text-only post; the button stays
                // disabled until the callback reports a failure.
                postService.createPost(title, message, null, null, categoryId, false, null, new ResultCallback<Post>() {
                    @Override
                    public void onResult(boolean success, Post post) {
                        if (success) {
                            Toasts.showAltToast(NewPostActivity.this, strings.getString("post.message.success"));
                            setResult(Activity.RESULT_OK);
                            close();
                        } else {
                            overlay.setVisibility(View.GONE);
                            Toasts.showToast(NewPostActivity.this, strings.getString("post.message.error"));
                            postButton.setEnabled(true);
                        }
                    }
                });
            }
        } else {
            overlay.setVisibility(View.GONE);
            Toasts.showToast(this, strings.getString("login.alert.message"));
            enableAction();
        }
    }

    /**
     * Posts the cropped image at path; only the title is checked, and only when shown, so the
     * message may be empty here.
     */
    private void submitPostWithImage(String title, String message) {
        overlay.setVisibility(View.VISIBLE);
        if ( showTitle && title.isEmpty()) {
            overlay.setVisibility(View.GONE);

            Toasts.showSecondaryToast(NewPostActivity.this, strings.getString("post.message.validation"));
            enableAction();
        } else {
            postButton.setEnabled(false);
            // Sends the image file and a freshly generated UUID string with the post; on success
            // the screen closes without the success toast used by the other submit paths.
            postService.createPost(title, message, new File(path), null, categoryId, false, UUID.randomUUID().toString(), new ResultCallback<Post>() {
                @Override
                public void onResult(boolean success, Post post) {
                    if (success) {
                        setResult(Activity.RESULT_OK);
                        close();
                    } else {
                        overlay.setVisibility(View.GONE);
                        Toasts.showToast(NewPostActivity.this, strings.getString("post.message.error"));
                        postButton.setEnabled(true);
                    }
                }
            });
        }
    }

    /**
     * In image mode, shows the image area without the camera button and starts uCrop on the file
     * at path with a 1:1 ratio. Source and destination are the same URI, so the crop overwrites
     * that file. A missing path or file closes the screen with a message instead.
     */
    private void startCrop() {
        if (postImage) {
            imageContainer.setVisibility(View.VISIBLE);
            cropImageView.setVisibility(View.VISIBLE);
            cameraButton.setVisibility(View.GONE);

            if (path == null || ! new File(path).exists()) {
                Toasts.showToast(this, strings.getString("post.message.image_not_found"));
                close();
                return;
            }

            UCrop.Options cropOptions = new UCrop.Options();
            cropOptions.setToolbarColor(palette.primaryColor());
            cropOptions.setActiveWidgetColor(palette.secondaryColor());
            cropOptions.setStatusBarColor(palette.primaryDarkColor());
            cropOptions.setToolbarWidgetColor(palette.textOnPrimaryColor());

            UCrop.of(Uri.fromFile(new File(path)), Uri.fromFile(new File(path))).withAspectRatio(1.0F, 1.0F).withOptions(cropOptions).start(NewPostActivity.this);
        }
    }


    /**
     * Creates an empty file in the user images directory and asks the camera app to write the
     * photo into it; the result comes back to onActivityResult with request code 1000.
     */
    private void openCamera() {
        try {
            photoFile = createImageFile(AppFiles.userImagesDir(this, level));
        } catch (IOException ex) {
            Toasts.showToast(this, strings.getString("global.message.image_setting_failure"));
            return;
        }
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        IntentBuilder builder = new IntentBuilder(takePictureIntent);
        builder.putParcelable(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        builder.apply();

        startActivityForResult(takePictureIntent, 1000);
    }

    /**
     * Random UUID names make a clash with an existing file unlikely; the parent directories are
     * created first so createNewFile can succeed on a fresh install.
     */
    private File createImageFile(File storageDir) throws IOException {
        File file = new File(storageDir, UUID.randomUUID().toString() + ".png");
        file.getParentFile().mkdirs();
        file.createNewFile();
        return file;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the crop result: a successful crop shows the image, while a crop error or a
        // cancelled crop closes the screen, since image mode cannot go on without a cropped image.
        if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            final Uri resultUri = UCrop.getOutput(data);
            cropImageView.setImageURI(resultUri);
        } else if (resultCode == UCrop.RESULT_ERROR) {
            Toasts.showToast(this, strings.getString("post.message.crop_image_failed"));
            close();
        } else if(resultCode == Activity.RESULT_CANCELED && requestCode == UCrop.REQUEST_CROP) {
            close();
        }

        // 1000: photo taken with the camera
        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {
                // On success the captured photo becomes the image to post and the crop starts; on
                // cancel the empty file made in openCamera is deleted.
                path = photoFile.getAbsolutePath();
                postImage = true;
                startCrop();
            } else {
                if (photoFile != null) {
                    photoFile.delete();
                }
            }
            // Cleared in both cases so that onSaveInstanceState stops saving a file that has
            // already been handled.
            photoFile = null;
        }

        // 1001: image picked from the gallery
        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Uri selectedImage = data.getData();
                try {
                    // Gallery content is decoded into a bitmap and copied into the app cache by
                    // saveBitmap, which sets photoFile, so the crop has a local file it can
                    // overwrite.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImage);
                    saveBitmap(bitmap);
                    path = photoFile.getAbsolutePath();
                    postImage = true;
                    startCrop();
                    photoFile = null;
                } catch (IOException e) {
                    Toasts.showToast(this, strings.getString("global.message.image_setting_failure"));
                    e.printStackTrace();
                }

            } else {
                Toasts.showToast(this, strings.getString("global.message.image_setting_failure"));
            }
        }
    }

    /**
     * Shows a two-item sheet (gallery or camera). Each choice first checks its runtime permission
     * through Dexter and then starts the matching request, 1001 for the gallery or 1000 for the
     * camera.
     */
    private void showPickImageSheet() {
        MenuSheetView binSheet = new MenuSheetView(this, MenuSheetView.MenuType.LIST, strings.getString("timeline.labels.upload_photo"), new MenuSheetView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // Dismisses the sheet before any permission dialog or picker appears, so it does
                // not stay open behind them.
                if (bottomSheet3.isSheetShowing()) {
                    bottomSheet3.dismissSheet();
                }

                if (item.getItemId() == R.id.from_gallery) {
                    // Skipped while another Dexter request is still pending, so a repeated tap
                    // during a permission dialog does nothing.
                    if (!Dexter.isRequestOngoing()) {
                        Dexter.checkPermission(new com.karumi.dexter.listener.single.PermissionListener() {
                            View.OnClickListener settingsListener = new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                                    intent.setData(Uri.parse("package:"
                                            + NewPostActivity.this.getApplicationContext().getPackageName()));
                                    NewPostActivity.this.startActivity(intent);
                                }
                            };

                            @Override
                            public void onPermissionDenied(com.karumi.dexter.listener.PermissionDeniedResponse error) {
                                // Only a permanent denial gets a message, with a Settings action
                                // that opens this app's details page so the user can grant storage
                                // access by hand.
                                if (error.isPermanentlyDenied()) {
                                    Snackbar.make(bottomSheet3, strings.getString("global.message.storage_permission"), Snackbar.LENGTH_LONG).setAction("Settings", settingsListener).show();
                                }
                            }

                            @Override
                            public void onPermissionGranted(com.karumi.dexter.listener.PermissionGrantedResponse response) {
                                Intent intent = new Intent();
                                intent.setType("image/*");
                                intent.setAction(Intent.ACTION_GET_CONTENT);
                                startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1001);
                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(com.karumi.dexter.listener.PermissionRequest request, com.karumi.dexter.PermissionToken token) {
                                // Continues straight to the system prompt without showing extra
                                // rationale.
                                token.continuePermissionRequest();
                            }
                        }, Manifest.permission.READ_EXTERNAL_STORAGE);
                    }
                }
                else if (item.getItemId() == R.id.take_photo) {
                    // Same flow as the gallery branch, but for the camera permission, and a grant
                    // goes to openCamera.
                    if (!Dexter.isRequestOngoing()) {
                        Dexter.checkPermission(new com.karumi.dexter.listener.single.PermissionListener() {
                            View.OnClickListener settingsListener = new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                                    intent.setData(Uri.parse("package:"
                                            + NewPostActivity.this.getApplicationContext().getPackageName()));
                                    NewPostActivity.this.startActivity(intent);
                                }
                            };

                            @Override
                            public void onPermissionDenied(com.karumi.dexter.listener.PermissionDeniedResponse error) {
                                if (error.isPermanentlyDenied()) {
                                    Snackbar.make(bottomSheet3, strings.getString("global.message.camera_permission"), Snackbar.LENGTH_LONG).setAction("Settings", settingsListener).show();
                                }
                            }

                            @Override
                            public void onPermissionGranted(com.karumi.dexter.listener.PermissionGrantedResponse response) {
                                openCamera();
                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(com.karumi.dexter.listener.PermissionRequest request, com.karumi.dexter.PermissionToken token) {
                                token.continuePermissionRequest();
                            }
                        }, Manifest.permission.CAMERA);
                    }
                }

                return true;
            }
        });

        binSheet.inflateMenu(R.menu.pick_image);

        Menu menu = binSheet.getMenu();
        MenuItem menuItem1 = menu.findItem(R.id.from_gallery);
        MenuItem menuItem2 = menu.findItem(R.id.take_photo);
        menuItem1.setTitle(strings.getString("timeline.labels.from_gallery"));
        menuItem2.setTitle(strings.getString("timeline.labels.take_photo"));

        bottomSheet3.showWithSheetView(binSheet);
    }

    /**
     * Writes the bitmap to a new temp file in the cache directory and records it in photoFile for
     * the caller; the suffix is appended as given, so the file name ends in "png" with no dot.
     */
    private Bitmap saveBitmap(Bitmap bitmap) throws IOException {
        File cacheDir = getCacheDir();
        File f = File.createTempFile(UUID.randomUUID().toString(),"png", cacheDir);
        AppFiles.saveBitmap(bitmap, f);
        photoFile = new File(f.getPath());
        return bitmap;
    }




    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved only while a camera or gallery result is still pending; onCreate reads this key
        // back.
        if (photoFile != null) {
            outState.putString("photo_file", photoFile.getAbsolutePath());
        }
    }

    @Override
    protected void onDestroy() {
        // Frees the ExoPlayer built in setupData; setting it to null stops any later use of the
        // released instance.
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onActionClick() {

    }
}
