/*
 * Shows one feature's feed of posts in a RecyclerView and lets the user create posts from a
 * floating action menu. bindContent loads the feed once and builds the adapter and endless scroll
 * listener around the shared TimelineRepository, and onRefresh later reloads everything and swaps
 * the adapter's items. Each menu button runs behind LoginGuard and then opens the text composer,
 * the photo picker sheet, the video recorder, or the private message or admin screen. Photo and
 * video results come back through onActivityResult and go on to NewPostActivity under request code
 * 1002, whose success triggers a reload, while EventBus events replace or remove single items.
 */
package io.aida.plato.activities.timeline;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.karumi.dexter.PermissionToken;

import io.aida.plato.model.Feature;
import io.aida.plato.model.FeedItemList;
import io.aida.plato.model.PlatoNotification;
import io.aida.plato.model.Post;
import io.aida.plato.model.Profile;
import io.aida.plato.model.User;
import io.aida.plato.activities.admin.AdminModalActivity;
import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.activities.base.StringResolver;
import io.aida.plato.activities.posts.ItemChangedEvent;
import io.aida.plato.activities.posts.NewPostActivity;
import io.aida.plato.activities.posts.PostEvent;
import io.aida.plato.activities.posts.PostPrivateMessageActivity;
import io.aida.plato.components.camera.CameraActivity;
import io.aida.plato.components.feed.GenericEndlessScrollListener;
import io.aida.plato.components.floatingactionbutton.FloatingActionButton;
import io.aida.plato.components.floatingactionbutton.FloatingActionsMenu;
import io.aida.plato.components.refresh.RefreshCompleteHandler;
import io.aida.plato.repository2.ActivityBoundCallback;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.repository2.TimelineRepository;
import io.aida.plato.util.Action;
import io.aida.plato.util.AppFiles;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.LoginGuard;
import io.aida.plato.util.Toasts;
import io.aida.plato.util.json.JsonParser;
import io.aida.plato.util.recycler.RecyclerUtils;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

public class TimelineFragment extends StarterFragment {

    /**
     * Shared by bindContent, onRefresh and the endless scroll listener, so paging and refreshes
     * work on the same repository.
     */
    private TimelineRepository postsLoader;
    private LinearLayoutManager layoutManager;
    /**
     * Holds the image waiting to be posted. It is set before the camera starts (capturePhoto) or
     * after a gallery pick is cached (cacheBitmap), read when the result is forwarded, and then
     * set back to null.
     */
    private File photoFile;

    private FloatingActionButton postButton;
    private FloatingActionButton cameraButton;
    private FloatingActionButton adminButton;
    private FloatingActionsMenu actionsMenu;
    private View overlay;
    private FloatingActionButton videoButton;
    private FloatingActionButton privateMessageButton;
    /**
     * Built from the feature's config in onCreate. It decides which buttons show and the video
     * length limit.
     */
    private PostSettings timelineConfig;
    private BottomSheetLayout bottomSheet;
    private StringResolver translator;
    /**
     * Set when the composer reports success. onRefresh without a handler clears it after forcing
     * notifyDataSetChanged.
     */
    private boolean reloadPending = false;
    private View loadingContainer;
    /**
     * Null until the first bindContent load returns, which is why the event handlers and
     * onPauseCleanup check it.
     */
    private TimelineAdapter timelineAdapter;
    private RecyclerView recyclerView;

    private String featureId;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // featureId must be read first, because the feature lookup and the repository below both
        // need it.
        featureId = getArguments().getString("feature_id");
        // Restores the pending image path, so a capture that finishes after the fragment was
        // recreated can still be forwarded, or deleted on cancel.
        if (savedInstanceState != null && savedInstanceState.getString("photo_file") != null) {
            photoFile = new File(savedInstanceState.getString("photo_file"));
        }

        Feature feature = level.createStore(getActivity()).current().getFeatures().findById(featureId);
        timelineConfig = new PostSettings(feature.getConfig());
        postsLoader = new TimelineRepository(getActivity(),featureId, level);
        translator = new StringResolver(getActivity(), level);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key "photo_file" matches the one read in onCreate. Nothing is saved when no image is
        // pending.
        if (photoFile != null) {
            outState.putString("photo_file", photoFile.getAbsolutePath());
        }
    }

    @Override
    public void onProgressHidden() {
        // Passing null means there is no refresh handler, so onRefresh takes the branch that
        // honours reloadPending.
        onRefresh(null);
    }

    @Override
    protected void onContentReady() {
        if (!timelineConfig.isPrivateMessageEnabled()) {
            privateMessageButton.setVisibility(View.GONE);
        } else {
            privateMessageButton.setVisibility(View.VISIBLE);
        }
        // Admins get every button. For other users this branch only hides buttons and never makes
        // them visible, so they keep whatever visibility the layout or an earlier call gave them.
        User currentUser = tracker.getCurrentUser();
        if (currentUser != null && currentUser.isAdmin()) {
            actionsMenu.setVisibility(View.VISIBLE);
            postButton.setVisibility(View.VISIBLE);
            cameraButton.setVisibility(View.VISIBLE);
            videoButton.setVisibility(View.VISIBLE);
            adminButton.setVisibility(View.VISIBLE);
        } else {
            if (!timelineConfig.allowsPosting()) {
                // INVISIBLE rather than GONE hides the menu but keeps its space in the layout.
                actionsMenu.setVisibility(View.INVISIBLE);
            }
            if (!timelineConfig.isPostTextEnabled()) {
                postButton.setVisibility(View.GONE);
            }
            if (!timelineConfig.isPostImageEnabled()) {
                cameraButton.setVisibility(View.GONE);
            }
            if (!timelineConfig.isPostVideoEnabled()) {
                videoButton.setVisibility(View.GONE);
            }
            adminButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void refresh() {
        palette.applyGradient(getView());
        // The menu and every button use the same scheme: the primary color for the background and
        // an icon tinted with the secondary color.
        actionsMenu.setmAddButtonColorNormal(palette.primaryColor());
        actionsMenu.setmAddButtonPlusColor(palette.secondaryColor());

        //post
        postButton.setColorNormal(palette.primaryColor());
        postButton.setIconDrawable(new BitmapDrawable(getActivity().getResources(), ImageUtils.tintedBitmap(getActivity(), R.drawable.floating_post, palette.secondaryColor())));

        //admin
        adminButton.setColorNormal(palette.primaryColor());
        adminButton.setIconDrawable(new BitmapDrawable(getActivity().getResources(), ImageUtils.tintedBitmap(getActivity(), R.drawable.floating_admin, palette.secondaryColor())));

        //camera
        cameraButton.setColorNormal(palette.primaryColor());
        cameraButton.setIconDrawable(new BitmapDrawable(getActivity().getResources(), ImageUtils.tintedBitmap(getActivity(), R.drawable.floating_camera, palette.secondaryColor())));

        //video
        videoButton.setColorNormal(palette.primaryColor());
        videoButton.setIconDrawable(new BitmapDrawable(getActivity().getResources(), ImageUtils.tintedBitmap(getActivity(), R.drawable.floating_video, palette.secondaryColor())));

        //private message
        privateMessageButton.setColorNormal(palette.primaryColor());
        privateMessageButton.setIconDrawable(new BitmapDrawable(getActivity().getResources(), ImageUtils.tintedBitmap(getActivity(), R.drawable.floating_pvt_mg, palette.secondaryColor())));


        //translations
        postButton.setTitle(translator.getString("timeline.labels.message"));
        cameraButton.setTitle(translator.getString("timeline.labels.photo"));
        videoButton.setTitle(translator.getString("timeline.labels.video"));
        adminButton.setTitle(translator.getString("timeline.labels.admin"));
        privateMessageButton.setTitle(translator.getString("timeline.labels.private_message"));
    }

    @Override
    public void setupViews() {
        bottomSheet = (BottomSheetLayout) getView().findViewById(R.id.bottomsheet);
        postButton = (FloatingActionButton) getView().findViewById(R.id.post_btn);
        cameraButton = (FloatingActionButton) getView().findViewById(R.id.camera_btn);
        videoButton = (FloatingActionButton) getView().findViewById(R.id.video_btn);
        adminButton = (FloatingActionButton) getView().findViewById(R.id.admin_btn);
        privateMessageButton = (FloatingActionButton) getView().findViewById(R.id.private_msg_btn);
        overlay = getView().findViewById(R.id.overlay);
        actionsMenu = (FloatingActionsMenu) getView().findViewById(R.id.timeline_posts);
        loadingContainer = getView().findViewById(R.id.loading_container);
        // The loading container starts hidden.
        loadingContainer.setVisibility(View.GONE);
        recyclerView = (RecyclerView) getView().findViewById(R.id.list);
    }

    @Override
    public void setupData() {
        setupFabListeners();
        // setupFabListeners dereferences the buttons found in setupViews, so those fields must be
        // set before this runs.
        loadState.attach(this, palette);
    }

    @Override
    protected void bindContent() {
        postsLoader.loadAsync(new ActivityBoundCallback<FeedItemList>(this) {
            @Override
            public void onResult(boolean success, FeedItemList posts) {
                // The layout manager, scroll listener and adapter are built only once the first
                // load returns, then wired to the RecyclerView. The same layout manager is shared
                // with the endless scroll listener.
                layoutManager = new LinearLayoutManager(getActivity());
                GenericEndlessScrollListener endlessScrollListener = new GenericEndlessScrollListener(postsLoader, getView(), layoutManager, false);
                timelineAdapter = new TimelineAdapter(getActivity(), level, featureId, posts, endlessScrollListener, getView(), bottomSheet);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setHasFixedSize(false);
                recyclerView.setAdapter(newAdapter(timelineAdapter));
                recyclerView.addOnScrollListener(endlessScrollListener);
                RecyclerUtils.configure(recyclerView);
                // Runs after the adapter is set, because onRefresh dereferences timelineAdapter.
                hideProgress();
            }
        });
    }

    private void setupFabListeners() {
        // The overlay is visible only while the menu is expanded.
        actionsMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                overlay.setVisibility(View.VISIBLE);
            }

            @Override
            public void onMenuCollapsed() {
                overlay.setVisibility(View.GONE);
            }
        });

        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The composer opens only through LoginGuard, and the menu is collapsed before the
                // next screen starts.
                LoginGuard.runOrPromptLogin(getActivity(), level, new Action() {
                    @Override
                    public void execute() {
                        actionsMenu.collapse();
                        Intent intent = new Intent(getActivity(), NewPostActivity.class);
                        new IntentBuilder(intent)
                                .putString("path", new String())
                                .putParcelable("level", level)
                                .putBoolean("post_Image", false)
                                .putString("feature_id", featureId)
                                .apply();
                        // 1002 is the composer's request code. Its success in onActivityResult
                        // sets reloadPending and refreshes.
                        startActivityForResult(intent, 1002);
                    }
                });

            }
        });


        privateMessageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginGuard.runOrPromptLogin(getActivity(), level, new Action() {
                    @Override
                    public void execute() {
                        actionsMenu.collapse();
                        Intent intent = new Intent(getActivity(), PostPrivateMessageActivity.class);
                        new IntentBuilder(intent)
                                .putParcelable("level", level)
                                .apply();
                        // Started without a request code, so no result comes back to
                        // onActivityResult.
                        startActivity(intent);
                    }
                });

            }
        });

        adminButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginGuard.runOrPromptLogin(getActivity(), level, new Action() {
                    @Override
                    public void execute() {
                        actionsMenu.collapse();
                        Intent intent = new Intent(getActivity(), AdminModalActivity.class);
                        new IntentBuilder(intent)
                                .putParcelable("level", level)
                                .apply();
                        startActivity(intent);
                    }
                });

            }
        });

        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginGuard.runOrPromptLogin(getActivity(), level, new Action() {
                    @Override
                    public void execute() {
                        actionsMenu.collapse();
                        showPhotoPickerSheet();
                    }
                });
            }
        });

        videoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginGuard.runOrPromptLogin(getActivity(), level, new Action() {
                    @Override
                    public void execute() {
                        actionsMenu.collapse();
                        requestCameraForVideo();
                    }
                });
            }
        });
    }

    private void requestCameraForVideo() {
        // While Dexter already has a request pending, the tap does nothing, so no second request
        // is started.
        if (!com.karumi.dexter.Dexter.isRequestOngoing())
            com.karumi.dexter.Dexter.checkPermission(new com.karumi.dexter.listener.single.PermissionListener() {
                // Opens this app's system settings page, where a permanently denied permission can
                // still be granted.
                View.OnClickListener settingsListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.parse("package:" + getActivity().getApplicationContext().getPackageName());
                        intent.setData(uri);
                        startActivity(intent);
                    }
                };

                @SuppressLint("MissingPermission")
                @Override
                public void onPermissionGranted(com.karumi.dexter.listener.PermissionGrantedResponse response) {
                    // The recorder opens only on API 21 or later. Older devices get a toast
                    // instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Intent intent = new Intent(getActivity(), CameraActivity.class);
                        new IntentBuilder(intent)
                                .putInt("max_video_length", timelineConfig.getMaxVideoLength())
                                .putString("feature_id", featureId)
                                .apply();
                        startActivityForResult(intent, 1012);
                    } else {
                        Toasts.showToast(getActivity(), "Requires android 5.0 LOLLIPOP and above to record video");
                    }
                }

                @Override
                public void onPermissionDenied(com.karumi.dexter.listener.PermissionDeniedResponse response) {
                    if (response.isPermanentlyDenied()) {
                        // Duration 0 is Snackbar.LENGTH_LONG. Denials that are not permanent show
                        // nothing.
                        Snackbar.make(getView(), translator.getString("global.message.camera_permission"), 0).setAction("Settings", settingsListener).show();
                    }
                }

                @Override
                public void onPermissionRationaleShouldBeShown(com.karumi.dexter.listener.PermissionRequest request, PermissionToken token) {
                    // Continues the request straight away, so no rationale is shown before the
                    // system dialog.
                    token.continuePermissionRequest();
                }
            }, Manifest.permission.CAMERA);
    }

    private void capturePhoto() {
        try {
            // If the file cannot be created, a toast is shown and the method returns before the
            // camera launches.
            photoFile = createImageFile(AppFiles.userImagesDir(getActivity(), level));
        } catch (IOException e) {
            Toasts.showToast(getActivity(), translator.getString("global.message.image_setting_failure"));
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app writes the full image into photoFile through EXTRA_OUTPUT. The result
        // intent is not read for request 1000.
        new IntentBuilder(intent).putParcelable(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile)).apply();
        startActivityForResult(intent, 1000);
    }

    private File createImageFile(File appFolder) throws IOException {
        // Create an image file name
        String imageFileName = UUID.randomUUID().toString() + ".png";
        File image = new File(appFolder, imageFileName);
        // mkdirs creates the folder tree if it is missing. Its result is ignored, so a missing
        // folder shows up as an IOException from createNewFile.
        image.getParentFile().mkdirs();
        // The empty file exists before the camera starts, which is why a cancelled capture deletes
        // it in onActivityResult.
        image.createNewFile();
        return image;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returns before any use of getActivity() when isAttached() is false.
        if (!isAttached())
            return;
        // Camera photo: on success the file goes to the composer, and on cancel the empty file is
        // deleted. photoFile is cleared either way.
        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {
                Intent intent = new Intent(getActivity(), NewPostActivity.class);
                new IntentBuilder(intent)
                        .putString("path", photoFile.getAbsolutePath())
                        .putParcelable("level", level)
                        .putBoolean("post_Image", true)
                        .putString("feature_id", featureId)
                        .apply();
                startActivityForResult(intent, 1002);
            } else {
                if (photoFile != null) {
                    photoFile.delete();
                }
            }
            photoFile = null;
        } else if (requestCode == 1002) {
            if (resultCode == Activity.RESULT_OK) {
                //A new post was created; show it once the list reloads
                reloadPending = true;
                onRefresh(null);
            }
        } else if (requestCode == 1001) {
            // Gallery pick: the chosen image is decoded and saved into the cache folder by
            // cacheBitmap, which sets photoFile. That is why the path is read only after the call.
            if (resultCode == Activity.RESULT_OK && data != null) {
                Uri uri = data.getData();
                Bitmap bitmap;
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
                    cacheBitmap(bitmap);
                    Intent newPost = new Intent(getActivity(), NewPostActivity.class);
                    new IntentBuilder(newPost)
                            .putString("path", photoFile.getAbsolutePath())
                            .putParcelable("level", level)
                            .putBoolean("post_Image", true)
                            .putString("feature_id", featureId)
                            .apply();
                    startActivityForResult(newPost, 1002);
                    photoFile = null;
                } catch (IOException e) {
                    Toasts.showToast(getActivity(), translator.getString("global.message.image_setting_failure"));
                    e.printStackTrace();
                }
            } else {
                // A cancelled pick or missing result data also shows the failure toast.
                Toasts.showToast(getActivity(), translator.getString("global.message.image_setting_failure"));
            }
        } else if (requestCode == 1012) {
            // In-app recorder result: the recorder's "video_path" extra is passed on unchanged,
            // with post_video set to true.
            if (resultCode == Activity.RESULT_OK) {
                Intent newPost = new Intent(getActivity(), NewPostActivity.class);
                new IntentBuilder(newPost)
                        .putString("video_path", data.getStringExtra("video_path"))
                        .putParcelable("level", level)
                        .putBoolean("post_video", true)
                        .putString("feature_id", featureId)
                        .apply();
                startActivityForResult(newPost, 1002);
            } else {
                Toasts.showToast(getActivity(), "Unable to access video");
            }
        } else if (requestCode == 1013) {
            // For 1013, the video location is taken from the path of the returned Uri and made
            // absolute.
            if (resultCode == Activity.RESULT_OK) {
                Intent newPost = new Intent(getActivity(), NewPostActivity.class);
                File videoFile = new File(data.getData().getPath());
                new IntentBuilder(newPost)
                        .putString("video_path", videoFile.getAbsolutePath())
                        .putParcelable("level", level)
                        .putBoolean("post_video", true)
                        .putString("feature_id", featureId)
                        .apply();
                startActivityForResult(newPost, 1002);
            } else {
                Toasts.showToast(getActivity(), "Unable to access video");
            }
        }
    }

    private Bitmap cacheBitmap(Bitmap bitmap) throws IOException {
        File cacheDir = getActivity().getCacheDir();
        // createTempFile appends random digits to the UUID prefix. The suffix "png" has no dot, so
        // the name ends in the digits followed directly by png.
        File photo = File.createTempFile(UUID.randomUUID().toString(), "png", cacheDir);
        AppFiles.saveBitmap(bitmap, photo);
        // Setting photoFile is how onActivityResult learns where the image was saved. The bitmap
        // is returned unchanged.
        photoFile = new File(photo.getPath());
        return bitmap;
    }

    @Override
    public void onRefresh(final RefreshCompleteHandler handler) {
        // Reloads all items first, then reads them with loadAsync only if that succeeded. The
        // handler is completed right after loadAll whether or not it succeeded, and a failed
        // loadAll leaves the list as it was.
        postsLoader.loadAll(new ResultCallback<FeedItemList>() {
            @Override
            public void onResult(boolean success, FeedItemList items) {
                if (handler != null)
                    handler.complete();
                if (success) {
                    postsLoader.loadAsync(new ActivityBoundCallback<FeedItemList>(TimelineFragment.this) {
                        @Override
                        public void onResult(boolean success, FeedItemList posts) {
                            // Both branches set the items. Only a refresh with no handler and a
                            // pending reload also calls notifyDataSetChanged and clears the flag.
                            // For example, after a post, onActivityResult sets reloadPending and
                            // calls onRefresh(null), so this path notifies once and resets the
                            // flag.
                            if (handler != null) {
                                timelineAdapter.setItems(posts);
                            } else {
                                timelineAdapter.setItems(posts);
                                if (reloadPending) {
                                    timelineAdapter.notifyDataSetChanged();
                                    reloadPending = false;
                                }
                            }
                        }
                    });
                }
            }
        });

    }

    @Override
    protected int getLayoutId() {
        return R.layout.timeline;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registering here pairs with the unregister call in onDestroyView, so events arrive only
        // while the view exists.
        de.greenrobot.event.EventBus.getDefault().register(this);

    }

    /**
     * EventBus calls this for each PostEvent. The type string picks the model, "Profile" builds an
     * empty Profile, and unknown types or a missing adapter are ignored.
     */
    public void onEvent(PostEvent event) {
        Comparable item = null;
        if (event.type.equals("Post")) {
            item = new Post(JsonParser.parse(event.data));
        } else if (event.type.equals("Notification")) {
            item = new PlatoNotification(JsonParser.parse(event.data));
        } else if (event.type.equals("Profile")) {
            item = new Profile();
        }
        if (timelineAdapter != null && item != null) {
            timelineAdapter.replaceItem(item);
        }
    }

    /**
     * Only "Post" items are removed. Other types are ignored, as are events that arrive before the
     * adapter exists.
     */
    public void onEvent(ItemChangedEvent event) {
        Post post = null;
        if (event.type.equals("Post")) {
            post = new Post(JsonParser.parse(event.data));
        }
        if (timelineAdapter != null && post != null) {
            timelineAdapter.removeItem(post);
        }
    }


    @Override
    public void onDestroyView() {
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    private void showPhotoPickerSheet() {
        com.flipboard.bottomsheet.commons.MenuSheetView sheet = new com.flipboard.bottomsheet.commons.MenuSheetView(getActivity(),
                com.flipboard.bottomsheet.commons.MenuSheetView.MenuType.LIST, translator.getString("timeline.labels.upload_photo"),
                new com.flipboard.bottomsheet.commons.MenuSheetView.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // The sheet is dismissed before the choice is acted on, so the permission
                        // dialog or picker opens without it.
                        if (bottomSheet.isSheetShowing())
                            bottomSheet.dismissSheet();

                        if (item.getItemId() == R.id.from_gallery) {
                            if (!com.karumi.dexter.Dexter.isRequestOngoing())
                                com.karumi.dexter.Dexter.checkPermission(new com.karumi.dexter.listener.single.PermissionListener() {
                                    View.OnClickListener settingsListener = new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            Uri uri = Uri.parse("package:" + getActivity().getApplicationContext().getPackageName());
                                            intent.setData(uri);
                                            startActivity(intent);
                                        }
                                    };

                                    @Override
                                    public void onPermissionGranted(com.karumi.dexter.listener.PermissionGrantedResponse response) {
                                        Intent intent = new Intent();
                                        intent.setType("image/*");
                                        intent.setAction(Intent.ACTION_GET_CONTENT);
                                        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1001);
                                    }

                                    @Override
                                    public void onPermissionDenied(com.karumi.dexter.listener.PermissionDeniedResponse response) {
                                        if (response.isPermanentlyDenied()) {
                                            Snackbar.make(getView(), translator.getString("global.message.storage_permission"), 0).setAction("Settings", settingsListener).show();
                                        }
                                    }

                                    @Override
                                    public void onPermissionRationaleShouldBeShown(com.karumi.dexter.listener.PermissionRequest request, PermissionToken token) {
                                        token.continuePermissionRequest();
                                    }
                                }, Manifest.permission.READ_EXTERNAL_STORAGE);
                        } else if (item.getItemId() == R.id.take_photo) {
                            // Taking a photo needs CAMERA. On grant, capturePhoto starts the
                            // camera under request code 1000.
                            if (!com.karumi.dexter.Dexter.isRequestOngoing())
                                com.karumi.dexter.Dexter.checkPermission(new com.karumi.dexter.listener.single.PermissionListener() {
                                    View.OnClickListener settingsListener = new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            Uri uri = Uri.parse("package:" + getActivity().getApplicationContext().getPackageName());
                                            intent.setData(uri);
                                            startActivity(intent);
                                        }
                                    };

                                    @Override
                                    public void onPermissionGranted(com.karumi.dexter.listener.PermissionGrantedResponse response) {
                                        capturePhoto();
                                    }

                                    @Override
                                    public void onPermissionDenied(com.karumi.dexter.listener.PermissionDeniedResponse response) {
                                        if (response.isPermanentlyDenied()) {
                                            Snackbar.make(getView(), translator.getString("global.message.camera_permission"), 0).setAction("Settings", settingsListener).show();
                                        }
                                    }

                                    @Override
                                    public void onPermissionRationaleShouldBeShown(com.karumi.dexter.listener.PermissionRequest request, PermissionToken token) {
                                        token.continuePermissionRequest();
                                    }
                                }, Manifest.permission.CAMERA);
                        }
                        // Returns true for every item, so the click always counts as handled.
                        return true;
                    }
                });
        // Titles are set after inflating, because the menu items exist only then.
        sheet.inflateMenu(R.menu.pick_image);
        Menu menu = sheet.getMenu();
        MenuItem fromGalleryMenuItem = menu.findItem(R.id.from_gallery);
        MenuItem takePhotoMenuItem = menu.findItem(R.id.take_photo);
        fromGalleryMenuItem.setTitle(translator.getString("timeline.labels.from_gallery"));
        takePhotoMenuItem.setTitle(translator.getString("timeline.labels.take_photo"));
        bottomSheet.showWithSheetView(sheet);
    }

    @Override
    public void onPauseCleanup() {
        super.onPauseCleanup();

        if (timelineAdapter != null) {
            // Runs only when the adapter exists, since it is built only after the first load.
            timelineAdapter.refreshView();
        }
    }

}
