/*
 * A Picasso load target bound to one image view. It shows a loading placeholder when the request
 * starts and a failure placeholder on error. On success it sets the bitmap directly or, in cover
 * mode, hands it to BitmapHelper. Equality and hash code use only the context and the image view,
 * so two targets for the same view compare equal whatever their mode.
 */
package io.aida.plato.components.aspectviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import io.aida.plato.util.image.BitmapHelper;
import io.aida.plato.app.R;

public class PicassoImageTarget implements Target {

    private Context context;
    private ImageView imageView;
    private boolean coverMode;

    public PicassoImageTarget(Context context, ImageView imageView, boolean coverMode) {
        this.context = context;
        this.imageView = imageView;
        this.coverMode = coverMode;
    }

    @Override
    public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
        // coverMode chooses the helper path; otherwise the bitmap is set as is.
        if (coverMode) {
            BitmapHelper.applyBitmap(context, imageView, bitmap);
        } else {
            imageView.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
        imageView.setImageResource(R.drawable.image_loading_failed_placeholder);
    }


    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        imageView.setImageResource(R.drawable.image_loading_placeholder);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PicassoImageTarget that = (PicassoImageTarget) o;

        // coverMode is left out, which keeps equals consistent with hashCode, since both use the
        // same two fields.
        if (!context.equals(that.context)) return false;
        return imageView.equals(that.imageView);

    }

    @Override
    public int hashCode() {
        // Both fields must be non-null, or hashing and equals throw.
        int result = context.hashCode();
        result = 31 * result + imageView.hashCode();
        return result;
    }
}
