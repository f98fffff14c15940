/*
 * Bitmap and view helpers: they tint drawable resources into new bitmaps, turn any drawable
 * resource into a bitmap, replace a colour's alpha, convert dp to pixels, hide the soft keyboard
 * and detach the images from every ImageView in an activity's window. The resource form of
 * tintedBitmap passes decodeResource's result to the bitmap form.
 */
package io.aida.plato.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

public class ImageUtils {

    /**
     * The drawable resource drawn in the given color.
     */
    public static Bitmap tintedBitmap(Context context, int drawableId, int color) {
        return tintedBitmap(context, decodeResource(context.getResources(), drawableId), color);
    }

    public static Bitmap tintedBitmap(Context context, Bitmap source, int color) {
        // The tint goes into a new bitmap of the same size; the source is only read.
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        // SRC_IN keeps the source's alpha and replaces its colour, so the shape comes out as a
        // solid silhouette in the given colour and transparent areas stay clear.
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        return result;
    }

    public static Bitmap decodeResource(Resources resources, int drawableId) {
        Drawable drawable = resources.getDrawable(drawableId);
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report -1, and createBitmap rejects sizes below 1,
        // so each side is at least one pixel.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static int withAlpha(int color, float alpha) {
        // Alpha from 0 to 1 is scaled to 0 to 255, replacing the colour's own alpha; 0.5 gives
        // Math.round(127.5) = 128.
        return Color.argb(Math.round(alpha * 255), Color.red(color), Color.green(color), Color.blue(color));
    }

    public static int dpToPx(Context context, int dp) {
        // For example, 16 dp at density 2.75 is 44 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        // With nothing focused there is no window token to pass, so the keyboard is left as it is.
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * Lets go of the bitmaps the activity's image views hold.
     */
    public static void recycleBitmaps(Activity activity) {
        releaseImages(activity.getWindow().getDecorView());
    }

    /**
     * Depth-first walk from the decor view; each ImageView loses its drawable, while backgrounds
     * and all other views keep theirs.
     */
    private static void releaseImages(View view) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                releaseImages(group.getChildAt(i));
            }
        }
    }
}
