/*
 * Puts an image into an AvatarView: a grey circle with the name's first letter is drawn first, and
 * when a URL is given, Picasso loads the picture over it, using the circle as both placeholder and
 * error image.
 */
package io.aida.plato.util.avatar;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;

import agency.tango.android.avatarview.views.AvatarView;
import io.aida.plato.util.StringUtils;

/**
 * Shows a person's (or company's) picture in an AvatarView, with their initial until the picture is there.
 */
public class AvatarLoader {

    /**
     * Side of the placeholder bitmap, in pixels rather than dp.
     */
    private static final int SIZE = 96;

    public void load(AvatarView view, String url, String name) {
        // A new placeholder bitmap is drawn on every call.
        Drawable placeholder = initialOf(view, name);
        if (StringUtils.isEmpty(url)) {
            view.setImageDrawable(placeholder);
        } else {
            Picasso.get().load(url).placeholder(placeholder).error(placeholder).into(view);
        }
    }

    private Drawable initialOf(AvatarView view, String name) {
        // A blank name gives an empty initial, leaving a plain grey circle; the name is trimmed so
        // that a leading space doesn't become the letter.
        String initial = StringUtils.isBlank(name) ? "" : name.trim().substring(0, 1).toUpperCase();
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.LTGRAY);
        canvas.drawCircle(SIZE / 2f, SIZE / 2f, SIZE / 2f, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(SIZE / 2f);
        paint.setTextAlign(Paint.Align.CENTER);
        // ascent is negative, so subtracting half of descent plus ascent moves the baseline down
        // and centres the glyph; with ascent -36 and descent 10, the baseline sits at 48 + 13 =
        // 61.
        canvas.drawText(initial, SIZE / 2f, SIZE / 2f - (paint.descent() + paint.ascent()) / 2, paint);
        return new BitmapDrawable(view.getResources(), bitmap);
    }
}
