/*
 * A placeholder BitmapDrawable that draws nothing until another drawable is assigned to delegate,
 * then draws that instead.
 */
package io.aida.plato.activities.blog;

import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class DelegatingDrawable extends BitmapDrawable {
    protected Drawable delegate;

    @Override
    public void draw(Canvas canvas) {
        if (delegate != null) {
            delegate.draw(canvas);
        }
    }
}
