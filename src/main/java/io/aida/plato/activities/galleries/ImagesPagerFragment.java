/*
 * Shows a swipeable pager over a gallery's images, opening at the tapped item, and serves as the
 * Callback for a share action. The gallery and the item arrive as JSON strings in the "album" and
 * "gallery_item" arguments and are parsed in onCreate. bindContent then builds the pager and hides
 * progress. deliver shares the current page's image: Picasso loads the bitmap, it is written as a
 * PNG to a temp file, and an ACTION_SEND chooser starts with that file's Uri.
 */
package io.aida.plato.activities.galleries;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.squareup.picasso.Picasso;

import io.aida.plato.activities.base.Callback;
import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.model.Gallery2;
import io.aida.plato.model.MediaItem;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.util.AppFiles;
import com.squareup.picasso.Target;
import io.aida.plato.util.json.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImagesPagerFragment extends StarterFragment implements Callback {

    private ViewPager pager;

    private MediaItem currentItem;
    private Gallery2 albums;
    /**
     * Held in a field because Picasso keeps only a weak reference to a Target, and a local one
     * could be collected before the bitmap arrives.
     */
    private Target shareTarget;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arg = getArguments();

        this.albums = new Gallery2(JsonParser.parse(arg.getString("album")));

        this.currentItem = new MediaItem(JsonParser.parse(arg.getString("gallery_item")));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.images_pager;
    }

    @Override
    public void setupViews() {
        pager = (ViewPager) getView().findViewById(R.id.list);
    }

    @Override
    public void setupData() {

    }

    @Override
    public void refresh() {

    }

    @Override
    protected void bindContent(){
        setupPager();
        hideProgress();
    }

    protected void setupPager(){
        ImagesPagerAdapter imagesPagerAdapter = new ImagesPagerAdapter(getFragmentManager(),
                albums);

        pager.setAdapter(imagesPagerAdapter);

        // The pager opens on the position of the tapped item within the parsed gallery.
        pager.setCurrentItem(albums.indexOf(currentItem));
    }

    @Override
    public int getCount(){
        // Returns the drawable resource id of the share icon.
        return R.drawable.share;
    }

    @Override
    public void deliver(final ResultCallback<Object> callback){
        // Uses the page on screen at the moment of the call, so the pager must already be set up.
        int currentItem = pager.getCurrentItem();
        shareImage(albums.getGalleryItems().get(currentItem).getImageUrl());
        // The callback is notified at once, before the bitmap has loaded or the chooser has
        // opened.
        callback.onResult(true, null);
    }

    private void shareImage(String url) {
        shareTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, saveBitmapToUri(bitmap));
                startActivity(Intent.createChooser(shareIntent, "Share Image"));

            }
            @Override
            public void onPrepareLoad(Drawable drawable) {
            }
            // If the load fails, the share silently does nothing.
            @Override
            public void onBitmapFailed(Exception e, Drawable drawable) {
            }
        };
        Picasso.get().load(url).into(shareTarget);
    }

    private Uri saveBitmapToUri(Bitmap bitmap){
        Uri bmUri = null;
        try {
            // The current time in milliseconds makes each file name distinct within the temp
            // directory that AppFiles returns for this level.
            File file =  new File(AppFiles.tempDir(getActivity(), this.level), "share_image_" + System.currentTimeMillis() + ".png");
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so Android ignores the quality value of 90 for this format.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            bmUri = Uri.fromFile(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmUri;
    }
}
