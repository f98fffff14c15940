/*
 * Picasso transformation that scales a bitmap so that neither side exceeds a square bound and the
 * aspect ratio is kept. transform passes the stored bound to the static scaleToFit with filtering
 * on. scaleToFit recycles the source whenever a new bitmap was produced.
 */
package io.aida.plato.components.d;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

public class AspectFitTransformation implements Transformation {

    private int maxSize;

    public AspectFitTransformation(int maxSize) {
        this.maxSize = maxSize;
    }

    public static Bitmap scaleToFit(Bitmap source, float maxSize, boolean filter) {
        if (source == null) {
            return null;
        }

        // The smaller ratio decides, so both sides fit. For example, with maxSize 100 a 400x200
        // source gives min(0.25, 0.5) = 0.25 and becomes 100x50. A source smaller than the bound
        // is scaled up.
        float scale = Math.min(maxSize / source.getWidth(), maxSize / source.getHeight());
        int width = Math.round(scale * source.getWidth());
        int height = Math.round(scale * source.getHeight());

        Bitmap result = Bitmap.createScaledBitmap(source, width, height, filter);
        if (result != source) {
            source.recycle();
        }
        return result;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        return scaleToFit(source, maxSize, true);
    }

    @Override
    public String key() {
        return "aspect()";
    }
}
