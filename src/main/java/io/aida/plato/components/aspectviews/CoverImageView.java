/*
 * An aspect-ratio image view that shows the images of an image list, loading each URL with
 * Picasso. When the list has two or more images it rotates through them on a Handler bound to the
 * thread that called setCover. setCover resets the state and starts the chain. Each showImages
 * call loads the current image and, while cycling, posts the next step, so a single pending
 * runnable drives the rotation. Detaching drops the pending posts, and attaching restarts the
 * chain from the current index.
 */
package io.aida.plato.components.aspectviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;

import com.squareup.picasso.Picasso;

import io.aida.plato.model.ImageList;
import io.aida.plato.util.image.BitmapHelper;
import com.squareup.picasso.Target;
import io.aida.plato.app.R;

import java.util.ArrayList;

public class CoverImageView extends AspectImageView {
    private ImageList cover;
    private Handler handler;
    /**
     * Set true only for a cover with two or more images; nothing here sets it back to false.
     */
    private boolean cycling = false;
    private int currentIndex = 0;

    public CoverImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (handler != null && cycling && cover != null && cover.getImages().size() > 1) {
            // Leftover posts are cleared first, so attaching twice never runs two chains.
            handler.removeCallbacksAndMessages(null);
            showImages(cover.getImages());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (handler != null) {
            // Stops the posted runnable from loading images while the view is off screen.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDetachedFromWindow();
    }

    public void setCover(ImageList cover) {
        // Passing the same list, by equals, leaves the running rotation undisturbed. cover must
        // not be null, because it reaches cover.getImages() below.
        if (this.cover != null && this.cover.equals(cover)) {
            return;
        }

        if (handler != null) {
            // Old posts are dropped and a fresh Handler is made, so runnables holding the previous
            // image list cannot fire.
            handler.removeCallbacksAndMessages(null);
        }

        handler = new Handler();
        this.cover = cover;


        // The placeholder stays until the first bitmap arrives, and it also stays if that load
        // fails.
        setImageResource(R.drawable.image_loading_placeholder);

        final ArrayList<String> images = cover.getImages();
        // An empty list leaves only the placeholder and starts no loading.
        if (images.size() > 0) {
            if (images.size() > 1) {
                cycling = true;
            }
            currentIndex = 0;

            showImages(images);

        }
    }

    // Shows the current image and, when cycling, moves to the next one every 5 seconds
    private void showImages(final ArrayList<String> images) {
        setImage(images);

        if (cycling) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Wraps around: with 3 images the index runs 0, 1, 2, 0.
                    currentIndex = (currentIndex+1)%images.size();
                    showImages(images);
                }
            }, 5000);
        }
    }

    private void setImage(ArrayList<String> images) {
        String image = images.get(currentIndex);

        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                BitmapHelper.applyBitmap(getContext(), CoverImageView.this, bitmap);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {

            }
        };
        // Picasso keeps only a weak reference to a Target. Storing it as the view's tag holds it
        // strongly, so the load is not lost before it completes.
        setTag(target);
        Picasso.get()
                .load(image)
                .into(target);
    }
}
