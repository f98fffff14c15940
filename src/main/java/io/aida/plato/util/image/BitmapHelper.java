package io.aida.plato.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

public class BitmapHelper {

    /**
     * Shows the bitmap in the image view, cross-fading from the image shown before.
     */
    public static void applyBitmap(Context context, ImageView imageView, Bitmap bitmap) {
        Drawable next = new BitmapDrawable(context.getResources(), bitmap);
        Drawable current = imageView.getDrawable();
        if (current instanceof TransitionDrawable) {
            current = ((TransitionDrawable) current).getDrawable(1);
        }
        if (current == null) {
            imageView.setImageDrawable(next);
            return;
        }
        TransitionDrawable transition = new TransitionDrawable(new Drawable[]{current, next});
        transition.setCrossFadeEnabled(true);
        imageView.setImageDrawable(transition);
        transition.startTransition(300);
    }
}
