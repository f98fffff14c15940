/*
 * Shows a bitmap in an ImageView by wrapping it in a drawable.
 */
package io.aida.plato.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

public class BitmapHelper {

    /**
     * Shows the bitmap in the image view.
     */
    public static void applyBitmap(Context context, ImageView imageView, Bitmap bitmap) {
        // Passing the context's Resources gives the drawable the screen density it uses to scale
        // the bitmap.
        imageView.setImageDrawable(new BitmapDrawable(context.getResources(), bitmap));
    }
}
