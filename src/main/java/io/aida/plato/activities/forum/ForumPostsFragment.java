/*
 * Shows the posts of one forum category in a RecyclerView that loads more posts as the user
 * scrolls, and offers floating buttons for a text post or a photo post. onCreate reads the feature
 * id and the category JSON from the arguments and builds the repository. The first bindContent
 * result then creates the adapter, and onRefresh reloads everything and merges or replaces the
 * list. Photo posts go through a bottom sheet, a permission check, then the camera (1000) or the
 * gallery (1001). The resulting image path goes to NewPostActivity (1002). EventBus events then
 * replace or remove single posts, and photoFile carries the pending image path between these
 * steps.
 */
package io.aida.plato.activities.forum;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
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
import com.flipboard.bottomsheet.commons.MenuSheetView;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import de.greenrobot.event.EventBus;

import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.activities.base.StringResolver;
import io.aida.plato.activities.posts.ItemChangedEvent;
import io.aida.plato.activities.posts.NewPostActivity;
import io.aida.plato.activities.posts.PostEvent;
import io.aida.plato.components.feed.GenericEndlessScrollListener;
import io.aida.plato.components.floatingactionbutton.FloatingActionButton;
import io.aida.plato.components.floatingactionbutton.FloatingActionsMenu;
import io.aida.plato.components.refresh.RefreshCompleteHandler;
import io.aida.plato.model.Category;
import io.aida.plato.model.Feature;
import io.aida.plato.model.Post;
import io.aida.plato.model.PostList;
import io.aida.plato.model.User;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.repository2.ActivityBoundCallback;
import io.aida.plato.repository2.CategoryPostsRepository;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.util.Action;
import io.aida.plato.util.AppFiles;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.LoginGuard;
import io.aida.plato.util.Toasts;
import io.aida.plato.util.json.JsonParser;
import io.aida.plato.util.recycler.RecyclerUtils;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

public class ForumPostsFragment extends StarterFragment {

    /**
     * Repository scoped to this feature and category id; shared by the first load, onRefresh and
     * the scroll listener that fetches further pages.
     */
    private CategoryPostsRepository loader;
    /**
     * Built from the feature's config; decides which floating buttons non-admin users keep.
     */
    private PostDisplayOptions forumData;
    /**
     * Path of the image that the next NewPostActivity launch will use. launchCamera or saveBitmap
     * sets it, and it is set back to null once the post screen is started or the capture is
     * abandoned.
     */
    private File photoFile;
    /**
     * Created only inside the first bindContent result, so the event handlers check it for null.
     */
    private ForumPostAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    private String featureId;
    private FloatingActionButton postButton;
    private FloatingActionButton cameraButton;
    private View overlay;
    private FloatingActionsMenu actionsMenu;
    private View loadingContainer;
    private StringResolver strings;
    private Category category;
    private BottomSheetLayout bottomSheet;
    /**
     * Set when the new post screen returns RESULT_OK; the next onRefresh(null) merge reads it and
     * clears it.
     */
    private boolean needsRefresh = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera runs in another activity, so this fragment may be recreated before result
        // 1000 arrives; restoring the saved path lets onActivityResult still find the captured
        // file.
        if (savedInstanceState != null && savedInstanceState.getString("photo_file_path") != null) {
            photoFile = new File(savedInstanceState.getString("photo_file_path"));
        }
        Bundle args = getArguments();
        // The arguments must contain feature_id and a category JSON string; both are read without
        // a fallback.
        featureId = args.getString("feature_id");
        Feature feature = level.createStore(getActivity()).current().getFeatureById(featureId);
        forumData = new PostDisplayOptions(feature.getConfig());
        category = new Category(JsonParser.parse(args.getString("category")));
        // The repository is keyed by feature and category id, so each category gets its own list
        // of posts.
        loader = new CategoryPostsRepository(getActivity(),featureId, level, category.getId());
        strings = new StringResolver(getActivity(), level);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only written while a capture or picked image is pending, which matches the null check in
        // onCreate.
        if (photoFile != null) {
            outState.putString("photo_file_path", photoFile.getAbsolutePath());
        }
    }

    @Override
    public void onProgressHidden() {
        // Runs a refresh with no handler, which takes the merge branch of onRefresh (addNewItems)
        // instead of replacing the whole list.
        onRefresh(null);
    }

    @Override
    protected void onContentReady() {
        User user = tracker.getCurrentUser();
        // Admins get every button, whatever the config says. For other users the code only hides
        // buttons and never makes them visible.
        if (user != null && user.isAdmin()){
            actionsMenu.setVisibility(View.VISIBLE);
            postButton.setVisibility(View.VISIBLE);
            cameraButton.setVisibility(View.VISIBLE);
        } else {
            if (!forumData.hasPostContent()) {
                // INVISIBLE keeps the menu's layout space, whereas the single buttons below use
                // GONE and free their space.
                actionsMenu.setVisibility(View.INVISIBLE);
            }
            if (!forumData.showPostText()) {
                postButton.setVisibility(View.GONE);
            }
            if (!forumData.showPostImage()) {
                cameraButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void refresh() {
        // Applies the palette again: buttons use the secondary colour, and their icons are tinted
        // with the text-on-card colour so they stay readable against it.
        palette.applyGradient(getView());
        actionsMenu.setmAddButtonColorNormal(palette.secondaryColor());

        postButton.setColorNormal(palette.secondaryColor());
        Bitmap btnImage = ImageUtils.tintedBitmap(getActivity(), R.drawable.floating_post,
                palette.textOnCardColor());
        Drawable disDrawable = new BitmapDrawable(getActivity().getResources(), btnImage);
        postButton.setIconDrawable(disDrawable);

        cameraButton.setColorNormal(palette.secondaryColor());
        Bitmap cameraImage = ImageUtils.tintedBitmap(getActivity(), R.drawable.floating_camera,
                palette.textOnCardColor());
        Drawable cameraDrawable = new BitmapDrawable(getActivity().getResources(), cameraImage);
        cameraButton.setIconDrawable(cameraDrawable);

        // Labels come from the StringResolver, so they follow the configured texts rather than
        // fixed resources.
        postButton.setTitle(strings.getString("timeline.labels.message"));
        cameraButton.setTitle(strings.getString("timeline.labels.photo"));
    }

    @Override
    public void setupViews() {
        postButton = (FloatingActionButton) getView().findViewById(R.id.post_btn);
        cameraButton = (FloatingActionButton) getView().findViewById(R.id.camera_btn);
        overlay = getView().findViewById(R.id.overlay);
        actionsMenu = (FloatingActionsMenu) getView().findViewById(R.id.timeline_posts);
        bottomSheet = (BottomSheetLayout)getView().findViewById(R.id.bottomsheet);
        loadingContainer = getView().findViewById(R.id.loading_container);
        // The loading container starts hidden; list progress is handled through loadState instead.
        loadingContainer.setVisibility(View.GONE);
        recyclerView = (RecyclerView) getView().findViewById(R.id.list);
    }

    @Override
    public void setupData() {
        // The listeners use the view fields assigned in setupViews, which must already be non-null
        // here.
        setFabListeners();
        loadState.attach(this, palette);
    }

    @Override
    protected void bindContent() {
        // The layout manager, scroll listener and adapter are all built in this callback. Until
        // the first result arrives, adapter stays null and onEvent ignores incoming posts.
        loader.loadAsync(new ActivityBoundCallback<PostList>(this) {
            @Override
            public void onResult(boolean success, PostList items) {
                layoutManager = new LinearLayoutManager(getActivity());
                // The listener gets the same loader, so scrolling near the end fetches further
                // pages into the same repository.
                GenericEndlessScrollListener listener = new GenericEndlessScrollListener(loader
                        ,getView(), layoutManager, false);
                adapter = new ForumPostAdapter(getActivity(), level, featureId, items, listener, getView(),bottomSheet);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setHasFixedSize(false);
                // The adapter is wrapped by the base class's newAdapter before it is attached.
                recyclerView.setAdapter(newAdapter(adapter));
                recyclerView.addOnScrollListener(listener);
                RecyclerUtils.configure(recyclerView);
                hideProgress();
            }
        });
    }

    private void setFabListeners() {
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
            public void onClick(View v) {
                // Posting runs through LoginGuard, so the action below only executes when the
                // guard allows it.
                LoginGuard.runOrPromptLogin(getActivity(), level, new Action() {
                    @Override
                    public void execute() {
                        actionsMenu.collapse();
                        Intent intent = new Intent(getActivity(), NewPostActivity.class);
                        // A text post sends an empty path with post_Image false. Request code 1002
                        // sends the outcome back to onActivityResult, which flags needsRefresh.
                        new IntentBuilder(intent)
                                .putString("path", new String())
                                .putParcelable("level", level)
                                .putBoolean("post_Image", false)
                                .putBoolean("show_title", true)
                                .putString("category_id", category.getId())
                                .putString("feature_id", featureId)
                                .apply();
                        startActivityForResult(intent,1002);
                    }
                });

            }
        });

        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginGuard.runOrPromptLogin(getActivity(), level, new Action() {
                    @Override
                    public void execute() {
                        // Collapsing first hides the overlay before the bottom sheet appears.
                        actionsMenu.collapse();
                        showImagePicker();
                    }
                });

            }
        });
    }

    private void launchCamera() {
        // The file has to exist before the camera starts because its path goes out as
        // EXTRA_OUTPUT. On IOException the user sees a toast and no camera is launched.
        try {
            File dataDir = AppFiles.userImagesDir(getActivity(), level);
            photoFile = createImageFile(dataDir);
        } catch (IOException ex) {
            Toasts.showToast(getActivity(),strings.getString("global.message.image_setting_failure"));
            return;
        }
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        new IntentBuilder(takePictureIntent)
                .putParcelable(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile))
                .apply();
        startActivityForResult(takePictureIntent, 1000);
    }

    private File createImageFile(File dataDir) throws IOException {
        String uuid = UUID.randomUUID().toString();
        // The name is the UUID, then a random number from createTempFile, then "png" with no
        // separating dot, because the suffix is given without one.
        File image = File.createTempFile(uuid, "png", dataDir);
        return image;
    }


    // 1000: camera capture, 1001: gallery pick, 1002: new post screen
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that arrive while the fragment is not attached are dropped, since every branch
        // needs getActivity.
        if (isAttached()) {
            // Camera: RESULT_OK opens the post screen with the captured file; any other result
            // deletes the unused temp file. In both cases photoFile is cleared so a stale path is
            // never saved or reused.
            if (requestCode == 1000) {
                if (resultCode == Activity.RESULT_OK) {
                    Intent intent = new Intent(getActivity(), NewPostActivity.class);
                    new IntentBuilder(intent)
                            .putString("path", photoFile.getAbsolutePath())
                            .putParcelable("level", level)
                            .putBoolean("post_Image", true)
                            .putBoolean("show_title", true)
                            .putString("category_id", category.getId())
                            .putString("feature_id", featureId)
                            .apply();
                    startActivityForResult(intent,1002);
                } else {
                    if (photoFile != null) {
                        photoFile.delete();
                    }
                }
                photoFile = null;
            } else if (requestCode == 1002) {
                if (resultCode == Activity.RESULT_OK) {
                    needsRefresh = true;
                }
            }
            // The gallery result is decoded from its content URI and copied into the cache
            // directory by saveBitmap. That copy sets photoFile, whose path is then handed to the
            // post screen.
            if (requestCode == 1001) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Uri photoUri = data.getData();
                    try {
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(),
                                photoUri);
                        saveBitmap(bitmap);
                        Intent intent = new Intent(getActivity(), NewPostActivity.class);
                        new IntentBuilder(intent)
                                .putString("path", photoFile.getAbsolutePath())
                                .putParcelable("level", level)
                                .putBoolean("post_Image", true)
                                .putBoolean("show_title", true)
                                .putString("category_id", category.getId())
                                .putString("feature_id", featureId)
                                .apply();
                        startActivityForResult(intent,1002);
                        // Cleared only after the post screen has started. On IOException,
                        // photoFile keeps whatever saveBitmap may already have set.
                        photoFile = null;
                    } catch (IOException e) {
                        Toasts.showToast(getActivity(),strings.getString("global.message.image_setting_failure"));
                        e.printStackTrace();
                    }
                } else {
                    // A cancelled pick or a missing intent shows the same failure toast as a read
                    // error.
                    Toasts.showToast(getActivity(),strings.getString("global.message.image_setting_failure"));
                }
            }
        }
    }

    /**
     * Returns the bitmap it was given unchanged. Its real effect is that photoFile now points at
     * the new PNG in the cache directory, not in the user images directory that camera captures
     * use.
     */
    private Bitmap saveBitmap(Bitmap bitmap) throws IOException {
        File cacheDir =  getActivity().getCacheDir();
        String uuid = UUID.randomUUID().toString();
        File newFile = File.createTempFile(uuid, "png", cacheDir);
        AppFiles.saveBitmap(bitmap, newFile);
        photoFile = new File(newFile.getPath());
        return bitmap;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration here is paired with unregistering in onDestroyView, so events only arrive
        // while the views exist.
        EventBus.getDefault().register(this);
    }


    @Override
    public void onRefresh(RefreshCompleteHandler handler) {
        // loadAll runs first, and only on success does loadAsync read the resulting list.
        // handler.complete is called whether or not the load succeeded, which stops a
        // pull-to-refresh indicator even on failure.
        loader.loadAll(new ResultCallback<PostList>() {
            @Override
            public void onResult(boolean success, PostList items) {
                if (handler != null) {
                    handler.complete();
                }
                if (success) {
                    loader.loadAsync(new ActivityBoundCallback<PostList>(ForumPostsFragment.this) {
                        @Override
                        public void onResult(boolean success, PostList items) {
                            // A user pull (non-null handler) replaces the list with setItems. The
                            // silent refresh merges with addNewItems, then calls resetItems once
                            // if a post was created, and clears the flag.
                            if (handler != null) {
                                adapter.setItems(items);
                            } else {
                                adapter.addNewItems(items);
                                if (needsRefresh){
                                    adapter.resetItems();
                                    needsRefresh = false;
                                }
                            }

                        }
                    });

                }
            }
        });
    }

    /**
     * Called by EventBus for PostEvent. Only events of type "Post" are parsed, and the adapter
     * swaps in the updated post.
     */
    public void onEvent(PostEvent postEvent){
        Post post = null;
        if (postEvent.type.equals("Post")){
            post = new Post(JsonParser.parse(postEvent.data));
        }
        if (adapter != null && post != null) {
            adapter.replaceItem(post);
        }
    }

    /**
     * Same parsing as above, but an ItemChangedEvent of type "Post" removes that post from the
     * adapter.
     */
    public void onEvent(ItemChangedEvent event){
        Post post = null;
        if (event.type.equals("Post")){
            post = new Post(JsonParser.parse(event.data));
        }
        if (adapter != null && post != null) {
            adapter.removeItem(post);
        }
    }

    @Override
    public void onDestroyView() {
        // Unregisters before the view is torn down so later events cannot reach views that no
        // longer exist.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.forum_posts;
    }

    private void showImagePicker() {

        // A list bottom sheet titled from the StringResolver. Its items come from the pick_image
        // menu, and their titles are replaced after inflation.
        MenuSheetView sheet =
                new MenuSheetView(getActivity(), MenuSheetView.MenuType.LIST,
                        strings.getString("timeline.labels.upload_photo"),
                        new MenuSheetView.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {

                                // The sheet is closed before any permission dialog or picker
                                // appears.
                                if (bottomSheet.isSheetShowing()) {
                                    bottomSheet.dismissSheet();
                                }

                                if (menuItem.getItemId() == R.id.from_gallery) {

                                    // Dexter handles one request at a time, so a tap while a
                                    // request is pending does nothing.
                                    if (!Dexter.isRequestOngoing()) {
                                        PermissionListener permissionsListener =
                                                new PermissionListener() {
                                                    // Opens this app's system settings page, the only
                                                    // place a permanently denied permission can be
                                                    // granted again.
                                                    View.OnClickListener settingsListener = new View.OnClickListener() {
                                                        @Override public void onClick(View v) {
                                                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                            intent.setData(Uri.parse("package:" + getActivity().getApplicationContext().getPackageName()));
                                                            startActivity(intent);
                                                        }
                                                    };

                                                    @Override
                                                    public void onPermissionGranted(PermissionGrantedResponse response) {
                                                        Intent intent = new Intent();
                                                        intent.setType("image/*");
                                                        intent.setAction(Intent.ACTION_GET_CONTENT);
                                                        // The chooser result returns with code 1001 and goes
                                                        // through the gallery branch of onActivityResult.
                                                        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1001);
                                                    }

                                                    @Override
                                                    public void onPermissionDenied(PermissionDeniedResponse response) {
                                                        // Only a permanent denial shows the snackbar with a
                                                        // Settings action; an ordinary denial is silent and
                                                        // the user can simply tap again.
                                                        if (response.isPermanentlyDenied()) {
                                                            Snackbar.make(getView(),strings.getString("global.message.storage_permission"),Snackbar.LENGTH_LONG)
                                                                    .setAction("Settings", settingsListener)
                                                                    .show();
                                                        }
                                                    }

                                                    @Override public void onPermissionRationaleShouldBeShown(PermissionRequest permission,
                                                                                            PermissionToken token) {
                                                        // Continues straight to the system dialog without
                                                        // showing any custom rationale.
                                                        token.continuePermissionRequest();
                                                    }
                                                };

                                        // Gallery images are read through the content resolver,
                                        // which is why READ_EXTERNAL_STORAGE is requested.
                                        Dexter.checkPermission(permissionsListener,Manifest.permission.READ_EXTERNAL_STORAGE);

                                    }

                                } else if (menuItem.getItemId() == R.id.take_photo) {

                                    if (!Dexter.isRequestOngoing()) {
                                        PermissionListener permissionsListener =
                                                new PermissionListener() {
                                                    View.OnClickListener settingsListener = new View.OnClickListener() {
                                                        @Override public void onClick(View v) {
                                                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                            intent.setData(Uri.parse("package:" + getActivity().getApplicationContext().getPackageName()));
                                                            startActivity(intent);
                                                        }
                                                    };

                                                    @Override
                                                    public void onPermissionGranted(PermissionGrantedResponse response) {
                                                        // launchCamera creates the output file and starts
                                                        // the capture with request code 1000.
                                                        launchCamera();
                                                    }

                                                    @Override
                                                    public void onPermissionDenied(PermissionDeniedResponse response) {
                                                        if (response.isPermanentlyDenied()) {
                                                            Snackbar.make(getView(),strings.getString("global.message.camera_permission"),Snackbar.LENGTH_LONG)
                                                                    .setAction("Settings", settingsListener)
                                                                    .show();
                                                        }
                                                    }

                                                    @Override
                                                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission,
                                                                                            PermissionToken token) {
                                                        token.continuePermissionRequest();
                                                    }
                                                };

                                        // Camera access is checked separately from storage, so
                                        // each source asks only for the permission it needs.
                                        Dexter.checkPermission(permissionsListener,Manifest.permission.CAMERA);

                                    }
                                }
                                // Returning true marks the click as handled, whichever item was
                                // chosen.
                                return true;
                            }
                        });
        sheet.inflateMenu(R.menu.pick_image);
        Menu menu = sheet.getMenu();
        MenuItem fromGalleryItem = menu.findItem(R.id.from_gallery);
        MenuItem takePhotoItem = menu.findItem(R.id.take_photo);
        // The titles come from the StringResolver and replace whatever the menu resource defines.
        fromGalleryItem.setTitle(strings.getString("timeline.labels.from_gallery"));
        takePhotoItem.setTitle(strings.getString("timeline.labels.take_photo"));
        bottomSheet.showWithSheetView(sheet);
    }
}
